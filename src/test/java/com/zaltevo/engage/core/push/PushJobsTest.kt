package com.zaltevo.engage.core.push

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.SdkTestSupport.await
import com.zaltevo.engage.core.SdkTestSupport.deliverPush
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.repo.PushMessageRepository
import com.zaltevo.engage.core.service.analytics.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 6: pushes handed to the app's FirebaseMessageService as the FCM host does, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    /**
     * The stub server keeps its state from test to test, so each test uses its own phone number
     * and filters outcomes by the content id it created.
     */
    private val server = LocalServers.engage
    private val context: Context get() = SdkTestSupport.context
    private val pushed = mutableListOf<EngageApp.EngagePushedContent>()

    @Before
    fun setUp() {
        SdkTestSupport.reset()
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        // Grants both contact permissions on the shadow application before any push tries to write
        // a contact.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }

    private fun start() {
        SdkTestSupport.start()
        // Collects every content the SDK reports as pushed; JUnit builds a new test instance for
        // each test, so the list starts empty each time.
        EngageApp.setContentPushedListener(object : EngageApp.OnEngageContentPushedListener {
            override fun onPushed(content: EngageApp.EngagePushedContent) {
                pushed += content
            }
        })
    }

    /**
     * The ${'$'} escape puts a literal $topic placeholder into the message; a push carrying a
     * "$topic" entry of "your card" makes the stored message "About your card".
     */
    private fun card(name: String) =
        """{"contact":{"contactInfo":{"givenName":"$name","message":"About ${'$'}topic"},"image":"AAAA"}}"""

    /** Display names of the provider's contacts that hold [number]. */
    private fun contactsWith(number: String): List<String> =
        context.contentResolver.query(Phone.CONTENT_URI, arrayOf("display_name"), "data1 = ?", arrayOf(number), null)!!
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    private fun storage() = GlobalContext.get().get<EngageStorage>()

    /**
     * Outcome codes the stub server recorded for this push's content, matched on cyd.id; an empty
     * list means the SDK reported nothing for it.
     */
    private fun codesReported(data: Map<String, String>) = server.doneOutcomes().filter { it.contentId() == data["cyd.id"] }.map { it.code() }

    @Test
    fun onlyTheSdksOwnPushesAreEngageMessagesAndHandled() {
        start()
        // isEngageMessage requires cyd.owner to be "cyd": another owner, or no owner at all, gives
        // false even with a valid cyd.type.
        assertTrue(EngageApp.isEngageMessage(mapOf("cyd.owner" to "cyd", "cyd.type" to "content2")))
        assertFalse(EngageApp.isEngageMessage(mapOf("cyd.owner" to "other", "cyd.type" to "content2")))
        assertFalse(EngageApp.isEngageMessage(mapOf("cyd.type" to "content2")))
        val data = server.putContent("+15551230012", card("Acme Bank"))
        // Adding a pair to a map replaces the existing cyd.owner value, so this is the real
        // content push with only its owner changed.
        deliverPush(data + ("cyd.owner" to "other"))
        assertTrue(codesReported(data).isEmpty() && contactsWith("+15551230012").isEmpty())
    }

    @Test
    fun contentPushCreatesTheContactSavesTheContentReportsDoneAndNotifiesTheListener() {
        start()
        val number = "+15551230001"
        val data = server.putContent(number, card("Acme Bank"))
        deliverPush(data + ("\$topic" to "your card"))

        assertEquals(listOf("Acme Bank"), contactsWith(number))
        val stored = storage().getEngageContentForANumber(number)!!
        assertEquals("Acme Bank", stored.contact!!.givenName)
        assertEquals("About your card", stored.contact!!.varMessage)
        assertEquals(data["cyd.id"], stored.metadata.tid)
        assertNotEquals(-1L, stored.contactId)
        assertEquals(listOf("200"), codesReported(data))
        assertEquals("Acme Bank", pushed.single().contactName)
        assertEquals(listOf(number), pushed.single().phoneNumbers)
    }

    @Test
    fun aNewContentForTheNumberReplacesItsContact() {
        start()
        val number = "+15551230002"
        // Two pushes for the same number with different names; the single-element list below shows
        // the old contact was removed, not kept beside the new one.
        deliverPush(server.putContent(number, card("Old Name")))
        deliverPush(server.putContent(number, card("New Name")))

        assertEquals(listOf("New Name"), contactsWith(number))
        assertEquals("New Name", storage().getEngageContentForANumber(number)!!.contact!!.givenName)
    }

    @Test
    fun version1ContentTakesTheNumberFromThePush() {
        start()
        val number = "+15551230010"
        val data = server.putContent(number, card("Acme Bank"), 1)
        deliverPush(data)

        assertEquals(listOf("Acme Bank"), contactsWith(number))
        assertEquals(listOf("200"), codesReported(data))
    }

    @Test
    fun failedDownloadOfflineIsQueuedForRetryAndReportedFailed() {
        start()
        // Only the ConnectivityManager's view goes offline; the stub server is still reached,
        // which is why a failure outcome can still be reported below.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val number = "+15551230003"
        val data = server.putContent(number, card("Acme Bank"))
        // The altered getUrl, together with the offline state, makes the download fail, while
        // cyd.id and doneUrl keep their original values.
        deliverPush(data + ("getUrl" to data["getUrl"] + "-missing"))

        // The failed push is expected to be queued in PushMessageRepository with its id and done
        // URL, and one RetryTask unique work to be enqueued.
        val queued = GlobalContext.get().get<PushMessageRepository>().message!!
        assertEquals(data["cyd.id"], queued.tid)
        assertEquals(data["doneUrl"], queued.doneUrl)
        assertEquals(1, SdkTestSupport.workInfos("com.zaltevo.engage.core.service.task.RetryTask").size)
        assertNotEquals("200", codesReported(data).single())
        assertNull(storage().getEngageContentForANumber(number))
        assertTrue(contactsWith(number).isEmpty() && pushed.isEmpty())
    }

    @Test
    fun pushWithABadJwtOrWithoutIdOrUrlSavesNothing() {
        start()
        val number = "+15551230004"
        val data = server.putContent(number, card("Acme Bank"))
        // Four pushes, each breaking one field: a wrong jwt, a cyd.id that is not a UUID, and the
        // getUrl or doneUrl key removed; none may store, queue, report or create a contact.
        deliverPush(data + ("jwt" to "not-the-token"))
        deliverPush(data + ("cyd.id" to "not-a-uuid"))
        deliverPush(data - "getUrl")
        deliverPush(data - "doneUrl")

        assertTrue(codesReported(data).isEmpty())
        assertNull(storage().getEngageContentForANumber(number))
        assertNull(GlobalContext.get().get<PushMessageRepository>().message)
        assertTrue(contactsWith(number).isEmpty() && pushed.isEmpty())
    }

    @Test
    fun onDemandCleanPushRemovesTheContentAndItsContactAndReportsDone() {
        // Set before start, because the config, and with it the challenge type, is read when the
        // SDK starts.
        EngageDebugUtil.setVerificationType(context, "push")
        start()
        registerByChallengePush("+15551230011")
        val number = "+15551230005"
        val data = server.putContent(number, card("Acme Bank"))
        deliverPush(data)
        // The clean push is built by hand: it names the content by its id as both cyd.id and
        // trackingId and passes the content's cyd.cvid as programId; the !! fails the test if
        // putContent left either key out.
        deliverPush(
            mapOf(
                "cyd.owner" to "cyd", "cyd.type" to "on-demand-clean", "cyd.id" to data["cyd.id"]!!,
                "trackingId" to data["cyd.id"]!!, "programId" to data["cyd.cvid"]!!,
            ),
        )

        assertTrue(contactsWith(number).isEmpty())
        assertNull(storage().getEngageContentForANumber(number))
        assertEquals(listOf(data["cyd.id"]), server.cleanupsDone().map { it.id() })
    }

    @Test
    fun cleanContactRemovesTheContentAndContactOfTheNumber() {
        start()
        val number = "+15551230006"
        deliverPush(server.putContent(number, card("Acme Bank")))
        // The checks below poll with await, because the removal is not expected to be complete
        // when cleanContact returns.
        EngageApp.instance.cleanContact(number)

        assertTrue(await { contactsWith(number).isEmpty() })
        assertTrue(await { storage().getEngageContentForANumber(number) == null })
    }

    /** Registers [number] with a push challenge, as the flow of issue 4 does: the server's push completes it. */
    private fun registerByChallengePush(number: String) {
        var registered: String? = null
        EngageApp.instance.register(number, object : EngageRegistrationHandler {
            override fun onInitializationSuccess(userNumber: String?) {}
            override fun onRegistrationSuccess(userNumber: String) {
                registered = userNumber
            }
            override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) {}
        })
        assertTrue(await { server.challengePushFor(number) != null })
        deliverPush(server.challengePushFor(number)!!)
        // Registration counts as done only when the SDK's callback has reported this number and
        // the stub also marks it registered.
        assertTrue(await { registered == number && server.isRegistered(number) })
    }

    @Test
    fun challengePushCompletesTheRunningRegistration() {
        EngageDebugUtil.setVerificationType(context, "push")
        start()
        registerByChallengePush("+15551230007")
    }

    @Test
    fun ownedPushesUploadDeviceStateAndThrottling() {
        EngageDebugUtil.setVerificationType(context, "push")
        start()
        registerByChallengePush("+15551230008")
        // Builds the real FCM service by class name through Robolectric, with an unchecked cast to
        // FirebaseMessagingService, so the host's own message handling runs.
        val service = Robolectric.buildService(Class.forName("com.zaltevo.engage.firebase.FirebaseMessageService") as Class<FirebaseMessagingService>).create().get()
        val message = RemoteMessage.Builder("x@fcm.googleapis.com").setData(server.putContent("+15551230009", card("Acme Bank"))).build()
        // The extras mark the message as sent at high priority but delivered at normal priority,
        // which the test expects to produce a PushThrottled event; a BatteryLevel event is
        // expected as well.
        service.handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message.toIntent().extras!!)
                .putExtra("google.original_priority", "high").putExtra("google.delivered_priority", "normal"),
        )

        fun uploaded(event: Event) = server.telemetry().flatMap { it.events() }.any {
            it.getAsJsonObject("event").let { e -> e["status"].asInt == event.status && e["code"].asInt == event.code }
        }
        assertTrue(await { uploaded(Event.DeviceState.BatteryLevel()) && uploaded(Event.DeviceState.PushThrottled()) })
    }

    @Test
    fun theContentsNoteIsStoredAsTheContactsCompany() {
        start()
        deliverPush(server.putContent("+15551230021", """{"contact":{"contactInfo":{"givenName":"Acme Bank","note":"Acme Wireless","message":"About it"},"image":"AAAA"}}"""))
        // Reads data1, the column Organization.COMPANY names, from the first Data row of the
        // organization MIME type; null if there is no such row.
        val company = context.contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf("data1"), "mimetype = ?", arrayOf(Organization.CONTENT_ITEM_TYPE), null)!!
            .use { if (it.moveToFirst()) it.getString(0) else null }
        assertEquals("Acme Wireless", company)
    }
}
