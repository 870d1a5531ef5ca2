package com.zaltevo.engage.android

import android.content.Context
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.zaltevo.engage.core.EngageDebugUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start of the app (README): does the Android host's part under Robolectric and prints what the screens show.
 * The local stand-in servers of stubs/ serve the SDK (through its endpoint setting) and the lookup backend.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        EngageDebugUtil.setEndpoint(context, LocalServers.engage.url())
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
        val activity = AppTestSupport.launch().get()
        AppTestSupport.idle()
        show(activity)
        AppTestSupport.idle(1600)
        show(activity)
    }

    private fun show(activity: MainActivity) {
        val screen = AppTestSupport.navController(activity).currentDestination
        println("== ${screen?.let { activity.resources.getResourceEntryName(it.id) }}")
        AppTestSupport.visibleTexts(activity.window.decorView).forEach { println("   $it") }
    }
}
