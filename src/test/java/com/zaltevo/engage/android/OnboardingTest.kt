/*
 * Robolectric tests for a fresh install's first screens. The splash screen hands over to the EULA
 * after its delay, even across a recreate. The EULA moves on to permissions only once its switch
 * is on and agree is pressed, and it stores the acceptance in Prefs.
 */
package com.zaltevo.engage.android

import android.view.View
import com.google.android.material.materialswitch.MaterialSwitch
import com.zaltevo.engage.android.services.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun freshInstallGoesFromSplashToEula() {
        val activity = AppTestSupport.launch().get()
        // idle() with no time only runs pending tasks, so the splash delay has not passed yet;
        // idle(1600) then moves the clock past it.
        AppTestSupport.idle()
        assertEquals(R.id.splashFragment, AppTestSupport.navController(activity).currentDestination?.id)
        AppTestSupport.idle(1600)
        assertEquals(R.id.eulaFragment, AppTestSupport.navController(activity).currentDestination?.id)
    }

    @Test
    fun rotationDuringTheSplashDelayStillGoesToEula() {
        val controller = AppTestSupport.launch()
        AppTestSupport.idle()
        // The recreate happens before any clock time passes, so the EULA must still be reached
        // from the new activity.
        controller.recreate()
        AppTestSupport.idle(1600)
        assertEquals(R.id.eulaFragment, AppTestSupport.navController(controller.get()).currentDestination?.id)
    }

    @Test
    fun eulaContinuesOnlyWhenAccepted() {
        val activity = AppTestSupport.launch().get()
        AppTestSupport.idle(1600)
        val agree = activity.findViewById<View>(R.id.eula_agree_btn)

        // Agree without the switch shows the comply hint, stays on the EULA and leaves the
        // acceptance unset.
        agree.performClick()
        AppTestSupport.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.eula_comply).visibility)
        assertEquals(R.id.eulaFragment, AppTestSupport.navController(activity).currentDestination?.id)
        assertFalse(Prefs.getEulaAccepted(activity))

        activity.findViewById<MaterialSwitch>(R.id.eula_switch).performClick()
        agree.performClick()
        AppTestSupport.idle()
        assertTrue(Prefs.getEulaAccepted(activity))
        assertEquals(R.id.permissionsFragment, AppTestSupport.navController(activity).currentDestination?.id)
    }
}
