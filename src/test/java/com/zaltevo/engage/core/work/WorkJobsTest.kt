/*
 * Checks the SDK's WorkManager jobs: that start and a boot broadcast enqueue the unique periodic
 * works refresh_task and clean_task, that their intervals follow the worker configuration
 * overrides, and what each work does when SdkTestSupport.runWork runs it. A refresh run is
 * expected to fetch undelivered content, send the new push token and upload saved telemetry, and
 * to keep the events when the upload is refused. A clean run removes expired content and its
 * contact, and a retry run downloads a message queued in PushMessageRepository. Tests that need a
 * registration call register after start; it completes an SMS code challenge on the stub server
 * and returns the API key the uploads are matched by.
 */
package com.zaltevo.engage.core.work

import android.Manifest
import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import com.google.gson.JsonObject
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.SdkTestSupport.await
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageSmsRegistration
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.PushMessageRepository
import com.zaltevo.engage.core.domain.usecase.ParsePushMessageUseCase
import com.zaltevo.engage.core.push.ContactsProviderStandIn
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.EventOutcome
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.network.source.UndeliveredContentNetworkImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Issue 8: the SDK's background work, scheduled by its own start and run as WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    private val server = LocalServers.engage
    private val context: Context get() = SdkTestSupport.context
    /** A number of this test's own: the server keeps registrations and codes from test to test. */
    private val number = "+1555" + Random.nextInt(1_000_000, 9_999_999)

    @Before
    fun setUp() {
        SdkTestSupport.reset()
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }

    @Test
    fun startSchedulesRefreshAndCleanAndBootSchedulesThemAgain() {
        SdkTestSupport.start()
        assertTrue(scheduled("refresh_task") && scheduled("clean_task"))
        // Start alone is not expected to enqueue the retry work.
        assertTrue(SdkTestSupport.workInfos(RETRY_TASK).isEmpty())

        // result.get() blocks until the cancellation is applied, so the check on the next line
        // sees both works finished.
        WorkManager.getInstance(context).cancelAllWork().result.get()
        assertFalse(scheduled("refresh_task") || scheduled("clean_task"))
        // setPackage makes the boot broadcast explicit to this app, so that the app's own receiver
        // gets it.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        SdkTestSupport.idle()
        // The works may be enqueued after the receiver returns, so this check polls.
        assertTrue(await { scheduled("refresh_task") && scheduled("clean_task") })
    }

    @Test
    fun intervalsComeFromTheWorkerConfigurationOrFallBackToTheDefaults() {
        // Lists the asset config's app id among the enabled ids, next to the two worker
        // configuration overrides, all set before start.
        EngageDebugUtil.setSystemWorkerKeyOverride(context, "remote_Enabled_App_Ids", "engage-android")
        EngageDebugUtil.setSystemWorkerKeyOverride(context, "system_Work_Manager_Daily_Worker_Configuration", "2|5|30|4")
        EngageDebugUtil.setSystemWorkerKeyOverride(context, "system_Work_Manager_Clean_Worker_Configuration", "20|4")
        SdkTestSupport.start()
        // With "2|5|30|4" the daily work is expected to run every 2 hours with 30 minutes of flex
        // and a 15-minute initial delay; "20|4" gives a clean work every 20 minutes.
        assertEquals(TimeUnit.HOURS.toMillis(2), spec("refresh_task").intervalDuration)
        assertEquals(TimeUnit.MINUTES.toMillis(30), spec("refresh_task").flexDuration)
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec("refresh_task").initialDelay)
        assertEquals(TimeUnit.MINUTES.toMillis(20), spec("clean_task").intervalDuration)

        // a value that does not parse gives the defaults: daily every day (12 hours flex), clean every 15 minutes
        SdkTestSupport.reset()
        EngageDebugUtil.setSystemWorkerKeyOverride(context, "system_Work_Manager_Daily_Worker_Configuration", "two|hours")
        EngageDebugUtil.setSystemWorkerKeyOverride(context, "system_Work_Manager_Clean_Worker_Configuration", "")
        SdkTestSupport.start()
        assertEquals(TimeUnit.DAYS.toMillis(1), spec("refresh_task").intervalDuration)
        assertEquals(TimeUnit.HOURS.toMillis(12), spec("refresh_task").flexDuration)
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec("clean_task").intervalDuration)
    }

    @Test
    fun dailyRefreshProcessesServerCommandsRefreshesTheTokenAndUploadsSavedEvents() {
        SdkTestSupport.start()
        // register returns the API key that uploads(apiKey) matches in the Authorization header.
        val apiKey = register()
        // Content the SDK never received by push, queued on the stub for the refresh run to fetch;
        // it is stored under CALLER.
        val data = server.queueUndeliveredContent(number, CALLER, card("Late Shop"))
        // A token other than the one saved at registration, so the refresh has a change to send.
        ServiceLocator.getTokenRepo().saveToken(context, "fcm-token-2")
        // The rare standby bucket is expected to be saved as a DeviceState.Rare event and uploaded
        // by this run.
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)

        SdkTestSupport.runWork("refresh_task")
        assertTrue(await { server.doneOutcomes().any { it.contentId() == data["cyd.id"] && it.code() == "200" } })
        assertEquals("Late Shop", storage().getEngageContentForANumber(CALLER)!!.contact!!.givenName)
        assertTrue(await { server.tokenUpdateOf(number)?.get("token")?.asString == "fcm-token-2" })
        val bucketEvent = Event.DeviceState.Rare()
        assertTrue(await { uploads(apiKey).any { upload -> upload.events().any { sameEvent(it, bucketEvent) } } })
        // Checks that the upload body was sent as JSON.
        assertTrue(uploads(apiKey).first().headers()["Content-Type"]!!.startsWith("application/json"))
        // Once the event is uploaded, it is no longer among the saved ones.
        assertTrue(await { savedEvents().none { same(it.event, bucketEvent) } })
    }

    @Test
    fun savedEventsThatTheServerRefusesStaySavedForTheNextRun() {
        SdkTestSupport.start()
        val apiKey = register()
        // the server forgets the registration (as when the number is disabled elsewhere): the SDK's key is refused
        val disable = URL(server.url() + "/challenge/v1/disablenumber/pin").openConnection() as HttpURLConnection
        disable.requestMethod = "PUT"
        disable.doOutput = true
        disable.setRequestProperty("Authorization", "Bearer $apiKey")
        disable.outputStream.use { it.write("""{"oldPhoneNumber":"$number"}""".toByteArray()) }
        assertEquals(200, disable.responseCode)
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)

        SdkTestSupport.runWork("refresh_task")
        val bucketEvent = Event.DeviceState.Rare()
        // First the run saves the bucket event; the check after the wait shows it is still saved
        // once the refused upload is over.
        assertTrue(await { savedEvents().any { same(it.event, bucketEvent) } })
        // the refused upload takes them out of the store and puts them back: once the run is over they are there
        await(timeoutMillis = 3_000) { false }
        assertTrue(savedEvents().any { same(it.event, bucketEvent) })
        // The stub recorded no upload that carries the event under that key.
        assertTrue(uploads(apiKey).none { upload -> upload.events().any { sameEvent(it, bucketEvent) } })
    }

    @Test
    fun cleanRemovesExpiredContentAndItsContactAndSavesTheCleanEvents() {
        SdkTestSupport.start()
        // Expiry time in epoch seconds, 4 seconds after the start of the current whole second.
        val expiresSoon = System.currentTimeMillis() / 1000 + 4
        val data = server.putContent(CALLER, card("Old Shop")) + ("cyd.exp" to expiresSoon.toString())
        SdkTestSupport.deliverPush(data)
        assertTrue(await { storage().getEngageContentForANumber(CALLER) != null && contactsWith(CALLER) == listOf("Old Shop") })
        // Sleeps until 50 ms past the expiry: with the clock at 10,700 ms when expiresSoon was
        // computed, it is 14 s, and at 10,900 ms here the sleep is 14,000 − 10,900 + 50 = 3,150
        // ms; coerceAtLeast(0) covers a delivery slower than that.
        Thread.sleep((expiresSoon * 1000 - System.currentTimeMillis() + 50).coerceAtLeast(0))

        SdkTestSupport.runWork("clean_task")
        assertTrue(await { storage().getEngageContentForANumber(CALLER) == null })
        assertTrue(await { contactsWith(CALLER).isEmpty() })
        // Each cleaned content is expected to save a Status0 session event and a TTL clean outcome
        // under the content's id.
        for (event in listOf(Event.SessionEvent.Status0(), EventOutcome.Ok.toEvent(CleanReason.TTL))) {
            assertTrue(await { savedEvents().any { it.tid == data["cyd.id"] && same(it.event, event) } })
        }
    }

    @Test
    fun retryDownloadsTheContentSavedForRetryAndReportsIt() {
        SdkTestSupport.start()
        val data = server.putContent(CALLER, card("Slow Shop"))
        // Parses the stub's push data with the SDK's own use case; the cast fails the test if the
        // result is not a content message.
        val message = GlobalContext.get().get<ParsePushMessageUseCase>().execute(data) as PushMessage.ContentMessage
        GlobalContext.get().get<PushMessageRepository>().saveMessage(message)
        // Enqueues the RETRY_TASK unique work, which runWork then runs.
        GlobalContext.get().get<ServiceLifecycle>().scheduleRetry(context)

        SdkTestSupport.runWork(RETRY_TASK)
        assertTrue(await { server.doneOutcomes().any { it.contentId() == data["cyd.id"] && it.code() == "200" } })
        assertEquals("Slow Shop", storage().getEngageContentForANumber(CALLER)!!.contact!!.givenName)
        // The queue is expected to be empty after the successful retry.
        assertNull(GlobalContext.get().get<PushMessageRepository>().message)
    }

    @Test
    fun retryTakesOnlyTheMessageItDownloadedOffTheQueue() {
        SdkTestSupport.start()
        val repo = GlobalContext.get().get<PushMessageRepository>()
        val first = server.putContent(CALLER, card("Slow Shop"))
        val second = server.putContent("+15555550998", card("Late Shop"))
        // Both contents are queued, in this order, before the single retry run.
        for (data in listOf(first, second)) repo.saveMessage(GlobalContext.get().get<ParsePushMessageUseCase>().execute(data) as PushMessage.ContentMessage)
        GlobalContext.get().get<ServiceLifecycle>().scheduleRetry(context)

        SdkTestSupport.runWork(RETRY_TASK)
        assertTrue(await { server.doneOutcomes().any { it.contentId() == first["cyd.id"] && it.code() == "200" } })
        // The run took only the first message: the second is still the repository's current
        // message.
        assertEquals(second["cyd.id"], repo.message?.tid)
    }

    @Test
    fun undeliveredContentThatTheServerRefusesIsAFailureNotAnEmptyList() {
        SdkTestSupport.start()
        // a key the server does not know is answered 401
        assertThrows(EngageError::class.java) { UndeliveredContentNetworkImpl().getUndeliveredContents(FCM_TOKEN, "unknown-key") }
    }

    /**
     * A minimal card with only the given name, the one field these tests read back.
     */
    private fun card(name: String) = """{"contact":{"contactInfo":{"givenName":"$name"}}}"""

    /** Registers [number] through the SDK with the code the server sent by SMS; the FCM host's token is stored as the SDK stores it. */
    private fun register(): String {
        ServiceLocator.getTokenRepo().saveToken(context, FCM_TOKEN)
        var registered = false
        EngageApp.instance.register(number, object : EngageRegistrationHandler {
            override fun onInitializationSuccess(userNumber: String?) {}
            override fun onRegistrationSuccess(userNumber: String) { registered = true }
            override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) {}
        })
        // Waits for the stub to have sent a code, then completes the SMS challenge with it.
        assertTrue(await { server.lastCodeSentTo(number) != null })
        EngageSmsRegistration.completeWithCode(server.lastCodeSentTo(number))
        assertTrue(await { registered })
        // The API key the registration stored, used to match this test's uploads on the stub.
        return ServiceLocator.getPreferences().getAPIKey(context)
    }

    /** The unique work [name] is enqueued (or running): a periodic work is never finished while scheduled. */
    private fun scheduled(name: String) = SdkTestSupport.workInfos(name).any { !it.state.isFinished }

    /** The stored request of the unfinished unique work [name] (read off the main thread, as Room requires). */
    private fun spec(name: String): WorkSpec {
        // single throws if there is no unfinished work of that name, or more than one.
        val id = SdkTestSupport.workInfos(name).single { !it.state.isFinished }.id.toString()
        val dao = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        // get() blocks until the read on the executor's thread returns.
        return Executors.newSingleThreadExecutor().submit<WorkSpec> { dao.getWorkSpec(id) }.get()
    }

    private fun storage() = GlobalContext.get().get<EngageStorage>()

    private fun contactsWith(number: String): List<String> =
        context.contentResolver.query(Phone.CONTENT_URI, arrayOf("display_name"), "data1 = ?", arrayOf(number), null)!!
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    /**
     * Decodes every saved event with fromJsonBody, the round trip that
     * telemetryEventsReadBackAsSaved checks.
     */
    private fun savedEvents() = ServiceLocator.getDatabase().getAllEncodedAnalyticEvents().map { TelemetryEvent.fromJsonBody(it) }

    /** The saved-event uploads (PUT /tel/v2/add) sent with the registration's API key. */
    private fun uploads(apiKey: String) =
        server.telemetry().filter { it.path() == "/tel/v2/add" && it.headers()["Authorization"] == "Bearer $apiKey" }

    /**
     * Events match by status and code only.
     */
    private fun same(saved: Event, event: Event) = saved.status == event.status && saved.code == event.code

    /**
     * The same match applied to an uploaded JSON event, reading status and code as ints.
     */
    private fun sameEvent(uploaded: JsonObject, event: Event) =
        uploaded.getAsJsonObject("event").let { it["status"].asInt == event.status && it["code"].asInt == event.code }

    private companion object {
        /**
         * Contact number under which the stored contents are looked up.
         */
        const val CALLER = "+15555550999"
        const val FCM_TOKEN = "fcm-token-1"
        const val RETRY_TASK = "com.zaltevo.engage.core.service.task.RetryTask"
    }
}
