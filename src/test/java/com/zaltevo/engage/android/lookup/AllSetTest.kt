package com.zaltevo.engage.android.lookup

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.zaltevo.engage.android.AppTestSupport
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.android.MainActivity
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.lookup.LookupScreens.context
import com.zaltevo.engage.android.lookup.LookupScreens.launchAllSet
import com.zaltevo.engage.android.lookup.LookupScreens.texts
import com.zaltevo.engage.android.lookup.LookupScreens.waitUntil
import com.zaltevo.engage.android.lookup.registration.PreferenceUtil
import com.zaltevo.engage.android.lookup.registration.RegistrationDBRepoImpl
import com.zaltevo.engage.android.services.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AllSetTest {
    @Before
    fun reset() = LookupScreens.reset()

    /**
     * Read afresh on every access from the PreferenceUtil singleton, so waits see values written
     * by the app's background work.
     */
    private val licenseStatus get() = PreferenceUtil.getInstance().currentLicenseStatus

    private fun lookupButton(activity: MainActivity) = activity.findViewById<View>(R.id.lookup_number_efab)

    @Test
    fun registersDeviceThenShowsLookup() {
        val activity = launchAllSet()
        assertTrue(texts(activity).any { it.contains("Enable Permissions") })

        // The lookup button appears only once registration finishes, so the flag and the stored
        // user token are checked after it.
        waitUntil { lookupButton(activity).isShown }
        assertTrue(Prefs.getDeviceRegistrationInUs(context))
        assertTrue(runBlocking { RegistrationDBRepoImpl(context).getRegistrationInfo() }.userToken.isNotEmpty())
        // the stand-in answers an unpaid licence
        assertEquals("INACTIVE", licenseStatus)

        // With both contacts permissions granted, a new launch no longer shows the Enable
        // Permissions prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val again = launchAllSet()
        assertFalse(texts(again).any { it.contains("Enable Permissions") })
    }

    @Test
    fun failedRegistrationHidesLookupAndRetryRunsItAgain() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network, registration fails: the failure message shows, and the lookup
        // button is invisible rather than gone.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launchAllSet()
        val failed = activity.getString(R.string.all_set_device_registration_failure_message)
        assertTrue(failed in texts(activity))
        assertEquals(View.INVISIBLE, lookupButton(activity).visibility)

        // back online, but the server is down
        shadowOf(connectivity).setActiveNetworkInfo(online)
        LocalServers.lookup.stop()
        try {
            val firstRetry = retryButton(activity)!!
            firstRetry.performClick()
            // A retry that fails again shows a new snackbar, so the wait looks for an action view
            // other than the one just clicked.
            waitUntil { retryButton(activity).let { it != null && it !== firstRetry && it.isShown } }
            assertEquals(View.INVISIBLE, lookupButton(activity).visibility)
            assertFalse(Prefs.getDeviceRegistrationInUs(context))
        } finally {
            LocalServers.lookup.start()
        }

        // Online and with the server back, the next retry registers the device.
        retryButton(activity)!!.performClick()
        waitUntil { lookupButton(activity).isShown }
        assertTrue(Prefs.getDeviceRegistrationInUs(context))
    }

    @Test
    fun licenceIsCheckedWhenDueAndTheRefusalStored() {
        val registered = launchAllSet()
        waitUntil { lookupButton(registered).isShown }
        PreferenceUtil.getInstance().currentLicenseStatus = "ACTIVE"

        // not due yet: nothing asked, nothing changed
        launchAllSet()
        AppTestSupport.idle()
        assertEquals("ACTIVE", licenseStatus)

        // due: the licence server refuses and the refusal is stored, with the next check a day on
        PreferenceUtil.getInstance().nextScheduledLicenseCheck = 1
        launchAllSet()
        waitUntil { licenseStatus == "INACTIVE" }
        val nextCheckIn = PreferenceUtil.getInstance().nextScheduledLicenseCheck - System.currentTimeMillis()
        assertTrue(nextCheckIn in TimeUnit.HOURS.toMillis(23)..TimeUnit.DAYS.toMillis(1))
    }

    /**
     * The Material snackbar's action view, or null while no snackbar is shown.
     */
    private fun retryButton(activity: MainActivity): View? =
        activity.window.decorView.findViewById(com.google.android.material.R.id.snackbar_action)
}
