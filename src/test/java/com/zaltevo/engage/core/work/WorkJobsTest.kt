package com.zaltevo.engage.core.work

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageSmsRegistration
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    private val server = LocalServers.engage
    private val number = "+15555550123"

    @Before
    fun setUp() = SdkTestSupport.reset()

    @Test
    fun dailyRefreshProcessesAQueuedCommand() {
        SdkTestSupport.start()
        register(number)
        server.queueUndeliveredContent(number, "+15555550999", """{"contact":{"contactInfo":{"givenName":"Late Shop"}}}""")
        println("WORKINFOS " + SdkTestSupport.workInfos("refresh_task").map { it.state })
        SdkTestSupport.runWork("refresh_task")
        assertTrue(SdkTestSupport.await { server.doneOutcomes().any { it.callingNumber() == "+15555550999" } })
        println("DONE " + server.doneOutcomes())
        println("TEL " + server.telemetry())
    }

    private fun register(number: String) {
        var ok = false
        newToken("fcm-token-1")
        EngageApp.instance.register(number, object : EngageRegistrationHandler {
            override fun onInitializationSuccess(userNumber: String?) {}
            override fun onRegistrationSuccess(userNumber: String) { ok = true }
            override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) { println("REGFAIL $error") }
        })
        assertTrue(SdkTestSupport.await { server.lastCodeSentTo(number) != null })
        EngageSmsRegistration.completeWithCode(server.lastCodeSentTo(number))
        assertTrue(SdkTestSupport.await { ok })
    }

    private fun newToken(token: String) {
        val type = Class.forName("com.zaltevo.engage.firebase.FirebaseMessageService") as Class<out android.app.Service>
        val service = Robolectric.buildService(type).create().get() as FirebaseMessagingService
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
        SdkTestSupport.idle()
    }
}
