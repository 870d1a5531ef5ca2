package com.zaltevo.engage.android.lookup

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.zaltevo.engage.android.AppTestSupport
import com.zaltevo.engage.android.MainActivity
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import kotlin.concurrent.thread

/** Starts the app as a verified US user returns to it (Splash -> All set) and drives the lookup screens. */
object LookupScreens {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The database outlives each test's app (it is opened once per process): each test starts empty. */
    fun clearDatabase() = thread { AppDatabase.getDatabase(context).clearAllTables() }.join()

    /**
     * What the onboarding screens store for a user set up with a +1 number. Splash sends a user not yet
     * re-registered to Verify phone, which goes on to All set once the challenge (the SDK's part, not
     * these jobs') succeeds; that last step is the navigation below. (Splash's own route for a
     * re-registered user starts the SDK first, which can't start under the tests yet.)
     */
    fun launchAllSet(): MainActivity {
        Prefs.setEulaAccepted(context, true)
        Prefs.setPermissionType(context, "pass")
        Prefs.setNumberByUser(context, "+13125550100")
        Prefs.setAllSet(context, true)
        Prefs.saveRegistrationSeparationUpdateInfo(context, false)
        val activity = AppTestSupport.launch().get()
        AppTestSupport.idle(1600)
        val navController = AppTestSupport.navController(activity)
        assertEquals(R.id.verifyPhoneFragment, navController.currentDestination?.id)
        Prefs.saveRegistrationSeparationUpdateInfo(context, true)
        navController.navigate(R.id.action_verifyPhoneFragment_to_allSetFragment)
        AppTestSupport.idle()
        assertEquals(R.id.allSetFragment, navController.currentDestination?.id)
        return activity
    }

    /** All set, its registration done, then its lookup button. */
    fun openLookup(): MainActivity {
        val activity = launchAllSet()
        val button = activity.findViewById<View>(R.id.lookup_number_efab)
        waitUntil { button.isShown }
        button.performClick()
        AppTestSupport.idle()
        assertEquals(R.id.lookupFragment, AppTestSupport.navController(activity).currentDestination?.id)
        return activity
    }

    fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last()

    /** Types [digits] into the search field key by key, then presses Enter. */
    fun lookUp(activity: MainActivity, digits: String) {
        val field = activity.findViewById<EditText>(R.id.lookup_search_et)
        digits.forEach { field.append(it.toString()) }
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        AppTestSupport.idle()
    }

    fun texts(activity: MainActivity) = AppTestSupport.visibleTexts(activity.window.decorView)

    /** Runs the main looper until [condition] holds; the backend and Room answer on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            Thread.sleep(10)
            AppTestSupport.idle(10)
        }
        fail("condition not met in time")
    }
}
