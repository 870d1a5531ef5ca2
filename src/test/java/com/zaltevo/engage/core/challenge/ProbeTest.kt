package com.zaltevo.engage.core.challenge

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    private val events = mutableListOf<String>()
    private val handler = object : EngageRegistrationHandler {
        override fun onInitializationSuccess(userNumber: String?) { events += "init $userNumber" }
        override fun onRegistrationSuccess(userNumber: String) { events += "ok $userNumber" }
        override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) { events += "fail $userNumber $error" }
    }

    private fun waitFor(n: Int) {
        val end = System.currentTimeMillis() + 20000
        while (events.size < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    @Test
    fun sms() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        EngageDebugUtil.setEndpoint(ctx, LocalServers.engage.url())
        EngageDebugUtil.setVerificationType(ctx, "sms")
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.zaltevo.engage.android.androidx-startup")
        println("restricted=" + EngageApp.isEngageRestricted)
        EngageApp.instance.register("+12025550123", handler)
        waitFor(1)
        println("EVENTS1 $events")
        val code = LocalServers.engage.lastCodeSentTo("+12025550123")
        println("CODE $code")
        EngageSmsRegistration.completeWithCode(code)
        waitFor(2)
        println("EVENTS2 $events")
        println("registered=" + EngageApp.isPhoneNumberRegistered(ctx, "+12025550123") + " " + EngageApp.getRegisteredPhoneNumbers(ctx))
        assertEquals(2, events.size)
    }
}
