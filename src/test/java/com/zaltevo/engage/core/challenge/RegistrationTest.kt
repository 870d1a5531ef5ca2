/*
 * Tests number registration through EngageApp.register for each challenge type; startWith sets the
 * type before the SDK starts. Each test records the handler's callbacks and waits for a given
 * count of them. It then checks the result against the local engage server and against what the
 * SDK stored. The server side covers the codes it sent, the API keys it issued and the numbers it
 * holds. The SMS and binary SMS paths finish with the code the server sent, passed to
 * EngageSmsRegistration, and the push path finishes when the server's challenge push is delivered.
 */
package com.zaltevo.engage.core.challenge

import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.challenge.RegistrationSteps.startWith
import com.zaltevo.engage.core.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private val server = LocalServers.engage
    private val context get() = SdkTestSupport.context
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh handler with no
     * earlier calls.
     */
    private val handler = RecordingRegistrationHandler()

    @Before
    fun setUp() = SdkTestSupport.reset()

    @Test
    fun smsChallengeCompletesWithTheCodeTheServerSent() {
        startWith("sms")
        val number = "+12025550101"

        EngageApp.instance.register(number, handler)
        // initialized comes first, and the challenge code can only be read from the server after
        // it.
        assertEquals(listOf("initialized $number"), handler.await(1))
        EngageSmsRegistration.completeWithCode(server.lastCodeSentTo(number)!!)
        assertEquals("registered $number", handler.await(2)[1])

        // The API key the SDK stores is the one the server issued for this number.
        assertEquals(server.apiKeyOf(number), PreferenceHelper.getAPIKey(context))
        assertTrue(EngageApp.isPhoneNumberRegistered(context, number))
        assertEquals(listOf(number), EngageApp.getRegisteredPhoneNumbers(context))

        // a registered number succeeds again without a new challenge
        val code = server.lastCodeSentTo(number)
        val again = RecordingRegistrationHandler()
        EngageApp.instance.register(number, again)
        // A single callback, registered, with no initialized before it.
        assertEquals(listOf("registered $number"), again.await(1))
        assertEquals(code, server.lastCodeSentTo(number))
    }

    @Test
    fun wrongSmsCodeIsRefusedAsInvalidCode() {
        startWith("sms")
        val number = "+12025550102"
        EngageApp.instance.register(number, handler)
        handler.await(1)
        // The right code plus one, wrapped to six digits: 000123 becomes 000124 and 999999 becomes
        // 000000, so it never equals the code sent.
        val wrong = ((server.lastCodeSentTo(number)!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        EngageSmsRegistration.completeWithCode(wrong)

        // The second callback is the failure; the first was initialized.
        assertEquals("failed $number INVALID_CODE", handler.await(2)[1])
        assertFalse(EngageApp.isPhoneNumberRegistered(context, number))
    }

    @Test
    fun serverRefusalReachesTheHandlerWithItsError() {
        startWith("sms")
        val number = "+12025550103"
        // the server initiates five challenges a minute for a number
        for (count in 1..6) {
            EngageApp.instance.register(number, handler)
            handler.await(count)
        }

        val calls = handler.calls
        // The first five attempts each get initialized, and the sixth within the minute is
        // refused.
        assertEquals(List(5) { "initialized $number" }, calls.take(5))
        assertEquals("failed $number RATE_LIMITED", calls[5])
    }

    @Test
    fun pushChallengeCompletesByTheChallengePush() {
        startWith("push")
        val number = "+12025550105"

        EngageApp.instance.register(number, handler)
        handler.await(1)
        // The challenge push exists only once the challenge has started, hence the wait for the
        // first callback.
        SdkTestSupport.deliverPush(server.challengePushFor(number)!!)

        assertEquals(listOf("initialized $number", "registered $number"), handler.await(2))
        assertTrue(server.isRegistered(number))
    }

    @Test
    fun binarySmsWithoutItsReceiverCompletesWithTheTypedCode() {
        startWith("binary_sms")
        val number = "+12025550106"

        EngageApp.instance.register(number, handler)
        handler.await(1)
        // no challenge push: without the receiver the code is entered as for an SMS
        assertEquals(null, server.challengePushFor(number))
        EngageSmsRegistration.completeWithCode(server.lastCodeSentTo(number)!!)

        assertEquals(listOf("initialized $number", "registered $number"), handler.await(2))
        // Registered locally as well, just as on the SMS path.
        assertTrue(EngageApp.isPhoneNumberRegistered(context, number))
    }
}
