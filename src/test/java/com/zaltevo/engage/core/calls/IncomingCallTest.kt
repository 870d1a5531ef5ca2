/*
 * Drives an incoming call end to end under Robolectric. Each test resets the SDK, grants the phone
 * and contacts permissions, and registers in-memory contacts and call log providers before
 * starting it. It then pushes content for one number and sends PHONE_STATE_CHANGED broadcasts for
 * the call. Outcomes are read from three places: the content the SDK database holds for the
 * number, the count of raw contacts in the contacts provider, and the telemetry events the SDK
 * stored, decoded into status and code pairs. push returns only once the content and its contact
 * exist, so it must come before the broadcasts.
 */
package com.zaltevo.engage.core.calls

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import androidx.work.impl.WorkManagerImpl
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.push.ContactsProviderStandIn
import com.zaltevo.engage.core.service.analytics.Event
import org.json.JSONObject
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Incoming calls (issue 7) as the phone reports them: the SDK started by the host, content pushed for a
 * number through the FCM service, then the PHONE_STATE broadcasts of a call to the manifest's receiver.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    /**
     * The number content is pushed for, and the default incoming number of phone; the
     * unknown-number test passes another.
     */
    private val number = "+12025550143"
    /**
     * A getter, so each use reads SdkTestSupport.context as it is then, not a value captured when
     * the test object was built.
     */
    private val context get() = SdkTestSupport.context
    /**
     * Filled by the listener set in setUp, in the order the SDK reports content; tests read it
     * only after idling.
     */
    private val displayed = mutableListOf<EngageApp.EngageDisplayedContent>()

    @Before
    fun setUp() {
        // Comes before the grants and provider registrations below, so they apply to the state
        // reset leaves.
        SdkTestSupport.reset()
        // Granted before start(), so the permissions are in place from the SDK's start.
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        )
        // Registered before start(), so the SDK's contact writes and lookups reach this provider,
        // whose raw contacts rawContacts() counts.
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        // The first test inserts the ended call here, and the displayed content's callTime matches
        // the DATE of that row.
        Robolectric.setupContentProvider(CallLogProviderStandIn::class.java, CallLog.AUTHORITY)
        SdkTestSupport.start()
        // Registered after start(), and shared by every test in this class through the displayed
        // list.
        EngageApp.setContentDisplayedListener(object : EngageApp.OnEngageContentDisplayedListener {
            override fun onDisplayed(content: EngageApp.EngageDisplayedContent) {
                displayed += content
            }
        })
    }

    @Test
    fun callWithPushedContentShowsTheContactThenNotifiesAndCleansAfterTheEnd() {
        // push waits until the content and exactly one raw contact exist.
        push()
        // Ringing, then off-hook, then idle is the answered path, which the last assert expects as
        // RingingStop.Answer.
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        // The phone logs the call as it ends.
        context.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, number)
            put(CallLog.Calls.DATE, 1_700_000_000_000L)
        })
        // Only the IDLE state ends the call; the asserts right after it rely on phone() having
        // idled once.
        phone(TelephonyManager.EXTRA_STATE_IDLE)

        // keep=false: the content and its contact are gone when the call ends.
        assertEquals(null, ServiceLocator.database.getEngageContentForANumber(number))
        assertEquals(0, rawContacts())
        // Still empty here, so the displayed content is reported only after the longer idle that
        // follows.
        assertTrue(displayed.isEmpty())
        SdkTestSupport.idle(2000)
        // The caller name is the givenName of the pushed contact, and the time is the DATE of the
        // call log row inserted above.
        assertEquals(listOf(Triple(number, "Acme Bank", 1_700_000_000_000L)), displayed.map { Triple(it.phoneNumber, it.callerName, it.callTime) })
        // containsAll, so other stored events do not fail the test.
        assertTrue(stored().containsAll(codes(Event.IncomingCall.Start(), Event.IncomingCall.ContactShown(), Event.RingingStop.Answer(), Event.Clean.OkCallEnded())))
    }

    @Test
    fun callFromAnUnknownNumberIsLeftAlone() {
        push()
        // A number with no pushed content, rung and then dropped straight back to idle.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+12025550199")
        phone(TelephonyManager.EXTRA_STATE_IDLE, "+12025550199")
        SdkTestSupport.idle(2000)

        // The content and its single raw contact pushed for the other number are left in place.
        assertNotNull(ServiceLocator.database.getEngageContentForANumber(number))
        assertEquals(1, rawContacts())
        assertTrue(displayed.isEmpty())
        // Start is matched on its code alone, whatever its status; Ignore and Unknown are matched
        // as full status and code pairs.
        assertTrue(stored().none { it.second == Event.IncomingCall.Start().code || it in codes(Event.RingingStop.Ignore(), Event.RingingStop.Unknown()) })
    }

    @Test
    fun expiredContentIsNotShownAndIsCleaned() {
        // The content expires after the host's first clean run (clean_task, enqueued at start), as between two runs.
        assertTrue(SdkTestSupport.await { firstCleanRan() })
        // cyd.exp is in epoch seconds, three seconds from now.
        val exp = System.currentTimeMillis() / 1000 + 3
        push("cyd.exp" to exp.toString())
        // Sleeps until 100 ms after the expiry: with exp * 1000 = now + 2950, it sleeps 3050 ms.
        Thread.sleep(exp * 1000 - System.currentTimeMillis() + 100)
        // The number as a US network may deliver it, without the country code: found by its suffix.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        // The number without its leading +1; with the SIM country set to us, it must still match
        // the content pushed for the full number.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "2025550143")

        // Polls, because the content and the contact must both be gone before this holds.
        assertTrue(SdkTestSupport.await { ServiceLocator.database.getEngageContentForANumber(number) == null && rawContacts() == 0 })
        assertTrue(stored().containsAll(codes(Event.IncomingCall.Start(), Event.IncomingCall.TTLExpired())))
        // codes returns a list of one pair here, and [0] takes it.
        assertTrue(codes(Event.IncomingCall.ContactShown())[0] !in stored())
    }

    @Test
    fun contentNotYetValidIsNotShownAndIsKept() {
        // cyd.nbf is in epoch seconds, one hour from now, so the content is not yet valid while
        // the phone rings.
        push("cyd.nbf" to (System.currentTimeMillis() / 1000 + 3600).toString())
        phone(TelephonyManager.EXTRA_STATE_RINGING)

        assertTrue(stored().containsAll(codes(Event.IncomingCall.Start(), Event.IncomingCall.NBF())))
        assertTrue(codes(Event.IncomingCall.ContactShown())[0] !in stored())
        // The 300 ms pause gives asynchronous cleaning time to run before the test checks that the
        // content and its contact remain.
        Thread.sleep(300)
        assertNotNull(ServiceLocator.database.getEngageContentForANumber(number))
        assertEquals(1, rawContacts())
    }

    /** Content with a contact pushed for [number] as the server announces it, and saved by the SDK. */
    private fun push(vararg extra: Pair<String, String>) {
        // The contact the server stores for the number; its givenName is the caller name the first
        // test expects.
        val content = """{"contact":{"contactInfo":{"givenName":"Acme Bank","message":"Your bank"},"image":"AAAA"}}"""
        // The extra pairs, such as cyd.exp or cyd.nbf, go in the push data together with what
        // putContent returns.
        SdkTestSupport.deliverPush(LocalServers.engage.putContent(number, content) + extra)
        // Fails the calling test if the content or its one raw contact never appears.
        assertTrue(SdkTestSupport.await { ServiceLocator.database.getEngageContentForANumber(number) != null && rawContacts() == 1 })
    }

    private fun phone(state: String, incoming: String = number) {
        // Broadcast rather than a direct call, so the receiver the SDK declares handles it as it
        // would a real call.
        context.sendBroadcast(
            Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incoming),
        )
        // Lets the receiver's work run before the caller's next step or assert.
        SdkTestSupport.idle()
    }

    private fun firstCleanRan(): Boolean {
        // single() throws unless exactly one work is tagged clean_task.
        val id = SdkTestSupport.workInfos("clean_task").single().id.toString()
        var periods = 0
        // Room refuses the main thread.
        thread { periods = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(id)!!.periodCount }.join()
        // periodCount above zero means the periodic work has run at least once.
        return periods > 0
    }

    /**
     * The raw_contacts query passes a null selection, so every raw contact row is counted.
     */
    private fun rawContacts() =
        context.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)!!.use { it.count }

    /** The telemetry events the SDK stored, as their status and code. */
    private fun stored() = ServiceLocator.database.getAllEncodedAnalyticEvents().map {
        // Each stored event is a JSON object whose event object holds status and code.
        JSONObject(it).getJSONObject("event").let { e -> e.getInt("status") to e.getInt("code") }
    }

    /**
     * Builds pairs in the same status-to-code form as stored(), so the lists can be compared
     * directly.
     */
    private fun codes(vararg events: Event) = events.map { it.status to it.code }
}

/** A stand-in for the host's call log provider (authority call_log), which Robolectric does not ship. */
class CallLogProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path makes the database in-memory, so the logged calls last as long as this
        // provider instance.
        db = SQLiteDatabase.create(null)
        // Only the columns the test writes: number and date.
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER)")
        return true
    }

    /**
     * insertOrThrow throws on a failed insert, and the returned URI carries the new row id.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow("calls", null, values))

    /**
     * The uri is not looked at: every query reads the calls table with the caller's selection.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("calls", projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * Updates change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    /**
     * Deletes honour the selection; a null selection deletes every call.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = db.delete("calls", selection, selectionArgs)

    override fun getType(uri: Uri): String? = null
}
