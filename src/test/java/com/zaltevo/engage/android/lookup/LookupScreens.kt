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
import com.zaltevo.engage.core.SdkTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

/** Starts the app as a verified US user returns to it (Splash -> All set) and drives the lookup screens. */
object LookupScreens {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The last launched activity's controller, to recreate it as a rotation does. */
    lateinit var controller: ActivityController<MainActivity>

    /** Each test starts with the SDK's and the database's process-wide state cleared, and the SDK started. */
    fun reset() {
        SdkTestSupport.reset()
        thread { AppDatabase.getDatabase(context).clearAllTables() }.join()
        SdkTestSupport.start()
    }

    /** What the onboarding screens store for a user set up with a +1 number: Splash sends them to All set. */
    fun launchAllSet(): MainActivity {
        Prefs.setEulaAccepted(context, true)
        Prefs.setPermissionType(context, "pass")
        Prefs.setNumberByUser(context, "+13125550100")
        Prefs.setAllSet(context, true)
        Prefs.saveRegistrationSeparationUpdateInfo(context, true)
        controller = AppTestSupport.launch()
        val activity = controller.get()
        AppTestSupport.idle(1600)
        assertEquals(R.id.allSetFragment, AppTestSupport.navController(activity).currentDestination?.id)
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
        repeat(1000) {
            if (condition()) return
            Thread.sleep(10)
            AppTestSupport.idle(10)
        }
        fail("condition not met in time")
    }
}
