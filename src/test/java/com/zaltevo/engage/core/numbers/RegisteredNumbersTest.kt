/*
 * Tests what happens to registered numbers after registration: unregistering, changing a number,
 * the enabled flag, FCM token and permission updates, pulling undelivered content, and calls made
 * before the SDK starts. Most tests start the SDK with the SMS challenge and register through
 * registerBySms, then call an EngageApp method. Each then waits for a handler result or for what
 * the local server received. Both handlers append to one results list, so awaitResult(n) reads the
 * nth result of the whole test, and tests must count their results in order.
 */
package com.zaltevo.engage.core.numbers

import android.Manifest
import android.app.Application
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.Engage
import com.zaltevo.engage.core.EngageApi
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.challenge.RecordingRegistrationHandler
import com.zaltevo.engage.core.challenge.RegistrationSteps.issueFcmToken
import com.zaltevo.engage.core.challenge.RegistrationSteps.registerBySms
import com.zaltevo.engage.core.challenge.RegistrationSteps.startWith
import com.zaltevo.engage.core.util.PreferenceHelper
import com.zaltevo.engage.core.util.exception.EngageParameterException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RegisteredNumbersTest {
    private val server = LocalServers.engage
    private val context get() = SdkTestSupport.context
    /**
     * One list for both handlers, so results from unregister and changeNumber calls keep the order
     * in which they arrived.
     */
    private val results = CopyOnWriteArrayList<String>()
    private val unregistration = object : EngageUnregistrationHandler {
        override fun onUnregistrationSuccess(number: String) { results += "unregistered $number" }
        override fun onUnregistrationFailure(number: String, error: EngageUnregistrationError) {
            results += "failed $number $error"
        }
    }
    private val numberChange = object : EngageNumberChangeHandler {
        override fun onNumberChangeSuccess() { results += "changed" }
        override fun onNumberChangeFailure(error: EngageNumberChangeError) { results += "failed $error" }
    }

    @Before
    fun setUp() = SdkTestSupport.reset()

    private fun awaitResult(count: Int): String {
        SdkTestSupport.await { results.size >= count }
        // If the wait ends with fewer results than count, this index throws rather than returning.
        return results[count - 1]
    }

    /** What the number last sent to /tokens/v1, once [done] holds for it. */
    private fun awaitTokenUpdate(number: String, done: (Map<String, String>) -> Boolean): Map<String, String> {
        var update: Map<String, String> = emptyMap()
        val sent = SdkTestSupport.await {
            // Each value is the JSON element's text, so a string keeps its quotes, as the token
            // checks expect, and a boolean reads true or false.
            update = server.tokenUpdateOf(number)?.entrySet()?.associate { it.key to it.value.toString() }.orEmpty()
            // A missing or empty update never satisfies the wait, whatever done accepts.
            update.isNotEmpty() && done(update)
        }
        // The message carries the last update seen, to show what was sent instead.
        assertTrue("token update of $number: $update", sent)
        return update
    }

    @Test
    fun unregisterRemovesTheNumberHereAndOnTheServer() {
        startWith("sms")
        val number = "+12025550201"
        // registerBySms throws unless the handler's last call is registered for this number.
        registerBySms(number)

        EngageApp.instance.unregister(number, unregistration)

        assertEquals("unregistered $number", awaitResult(1))
        assertFalse(server.isRegistered(number))
        assertFalse(EngageApp.isPhoneNumberRegistered(context, number))
        assertEquals(emptyList<String>(), EngageApp.getRegisteredPhoneNumbers(context))
        // The stored API key is cleared to an empty string.
        assertEquals("", PreferenceHelper.getAPIKey(context))

        // a number this device does not hold is refused before any request
        EngageApp.instance.unregister(number, unregistration)
        // The second result; it needs no server request, since the device no longer holds the
        // number.
        assertEquals("failed $number NOT_REGISTERED", awaitResult(2))
    }

    @Test
    fun unregisterRefusedByTheServerKeepsTheNumber() {
        startWith("sms")
        val number = "+12025550212"
        registerBySms(number)
        // another client of the server unregisters the number first
        val request = URL("${server.url()}/challenge/v1/disablenumber/pin").openConnection() as HttpURLConnection
        request.requestMethod = "PUT"
        request.doOutput = true
        request.setRequestProperty("Authorization", "Bearer ${server.apiKeyOf(number)}")
        request.outputStream.use { it.write("""{"oldPhoneNumber":"$number"}""".toByteArray()) }
        assertEquals(200, request.responseCode)

        EngageApp.instance.unregister(number, unregistration)

        // The server's refusal reaches the handler as NETWORK_FAILURE, and the local registration
        // is kept.
        assertEquals("failed $number NETWORK_FAILURE", awaitResult(1))
        assertTrue(EngageApp.isPhoneNumberRegistered(context, number))
    }

    @Test
    fun changeNumberMovesTheRegistration() {
        startWith("sms")
        val old = "+12025550202"
        val new = "+12025550203"
        registerBySms(old)

        EngageApp.instance.changeNumber(old, new, numberChange)

        assertEquals("changed", awaitResult(1))
        assertEquals(listOf(new), EngageApp.getRegisteredPhoneNumbers(context))
        assertTrue(server.isRegistered(new))
        assertFalse(server.isRegistered(old))
        // The stored API key is now the one issued for the new number.
        assertEquals(server.apiKeyOf(new), PreferenceHelper.getAPIKey(context))
    }

    @Test
    fun changeNumberIsRefusedForNumbersInTheWrongState() {
        startWith("sms")
        val first = "+12025550204"
        val second = "+12025550205"
        registerBySms(first)
        registerBySms(second)

        // Neither number is registered here, so the old number is refused first.
        EngageApp.instance.changeNumber("+12025550299", "+12025550298", numberChange)
        assertEquals("failed OLD_NUMBER_NOT_REGISTERED", awaitResult(1))
        // second is already registered on this device, so it cannot be the new number.
        EngageApp.instance.changeNumber(first, second, numberChange)
        assertEquals("failed NEW_NUMBER_ALREADY_REGISTERED", awaitResult(2))

        // the SDK's context gone: the handler still hears of it
        val engage = GlobalContext.get().get<EngageApi>() as Engage
        // Replaces appContext with an empty WeakReference through reflection, so the SDK finds no
        // context.
        Engage::class.java.getDeclaredField("appContext").apply { isAccessible = true }
            .set(engage, WeakReference<Any>(null))
        EngageApp.instance.changeNumber(first, "+12025550297", numberChange)
        assertEquals("failed INTERNAL_ERROR", awaitResult(3))
        // Both numbers are still registered after the refused changes.
        assertEquals(listOf(first, second), EngageApp.getRegisteredPhoneNumbers(context).sorted())
    }

    @Test
    fun setEnabledStoresTheFlagAndSendsItWithTheToken() {
        startWith("sms")
        val number = "+12025550206"
        // The token is issued before registering, so the registration's token update carries it.
        issueFcmToken("fcm-token-206")
        registerBySms(number)
        assertTrue(EngageApp.isEnabled(context))
        // The enabled flag is read from the server's copy as the string true.
        awaitTokenUpdate(number) { it["enabled"] == "true" }

        EngageApp.instance.setEnabled(false)

        assertFalse(EngageApp.isEnabled(context))
        awaitTokenUpdate(number) { it["enabled"] == "false" }
    }

    @Test
    fun newFcmTokenIsSentForEachRegisteredNumber() {
        startWith("sms")
        val number = "+12025550207"
        issueFcmToken("fcm-token-207")
        registerBySms(number)
        // The token is compared with its JSON quotes.
        awaitTokenUpdate(number) { it["token"] == "\"fcm-token-207\"" }

        issueFcmToken("fcm-token-207b")
        // Loaded by name through reflection, then created and sent the new token as FCM would.
        val service = Robolectric.buildService(
            Class.forName("com.zaltevo.engage.firebase.FirebaseMessageService")
                as Class<out com.google.firebase.messaging.FirebaseMessagingService>,
        ).create().get()
        service.onNewToken("fcm-token-207b")

        awaitTokenUpdate(number) { it["token"] == "\"fcm-token-207b\"" }
        // A blank custom token is refused with EngageParameterException.
        assertThrows(EngageParameterException::class.java) { EngageApp.instance.onCustomTokenRefreshed(" ") }
    }

    @Test
    fun permissionChangeSendsTheNewPermissions() {
        startWith("sms")
        val number = "+12025550208"
        issueFcmToken("fcm-token-208")
        registerBySms(number)
        // No contacts permission has been granted yet, so the first update reports false.
        assertEquals("false", awaitTokenUpdate(number) { true }["hasPermissions"])

        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        EngageApp.instance.onPermissionChanged()

        val update = awaitTokenUpdate(number) { it["hasPermissions"] == "true" }
        // The details must name the contacts permission granted above.
        assertTrue(update["permissionDetails"]!!.contains("contact"))
    }

    @Test
    fun deletedMessagesPullTheUndeliveredContent() {
        startWith("sms")
        val number = "+12025550209"
        issueFcmToken("fcm-token-209")
        registerBySms(number)
        awaitTokenUpdate(number) { true }
        // The server queues content for the number, and cyd.id in the returned data identifies it.
        val data = server.queueUndeliveredContent(number, "+12025550300", """{"contact":{"givenName":"Pat Caller"}}""")

        // Called as after FCM reports deleted messages, so the SDK pulls what was not delivered.
        EngageApp.instance.onDeletedMessages()

        // Done once the server records a done outcome for that content id.
        assertTrue(SdkTestSupport.await { server.doneOutcomes().any { it.contentId() == data["cyd.id"] } })
    }

    @Test
    fun withoutAStartedSdkEveryCallIsRestricted() {
        // No startWith here, so the SDK never starts.
        val number = "+12025550210"
        val registration = RecordingRegistrationHandler()

        EngageApp.instance.register(number, registration)
        EngageApp.instance.unregister(number, unregistration)
        EngageApp.instance.changeNumber(number, "+12025550211", numberChange)

        // Read without waiting, so each refusal is expected before its call returns.
        assertEquals(listOf("failed $number ${EngageRegistrationError.RESTRICTED}"), registration.calls)
        assertEquals(listOf("failed $number RESTRICTED", "failed RESTRICTED"), results)
        assertFalse(EngageApp.isPhoneNumberRegistered(context, number))
        assertEquals(emptyList<String>(), EngageApp.getRegisteredPhoneNumbers(context))
    }
}
