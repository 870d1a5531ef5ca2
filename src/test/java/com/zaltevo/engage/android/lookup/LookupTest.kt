/*
 * Robolectric tests of the lookup screen. A search opens a caller-details sheet tagged with the
 * number's digits, and each lookup adds or renews one history row whose third text is its age.
 * Rows are removed by swiping, and the sheet's buttons create a contact, dial, message or close.
 * History rows are seeded through LookupNumberDBRepoImpl before launch, and waitUntil polls for
 * results that arrive on other threads.
 */
package com.zaltevo.engage.android.lookup

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zaltevo.engage.android.AppTestSupport
import com.zaltevo.engage.android.MainActivity
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.lookup.LookupScreens.context
import com.zaltevo.engage.android.lookup.LookupScreens.lookUp
import com.zaltevo.engage.android.lookup.LookupScreens.openLookup
import com.zaltevo.engage.android.lookup.LookupScreens.screen
import com.zaltevo.engage.android.lookup.LookupScreens.texts
import com.zaltevo.engage.android.lookup.LookupScreens.waitUntil
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberDBRepoImpl
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LookupTest {
    @Before
    fun reset() = LookupScreens.reset()

    /**
     * The details sheet is found by its tag, the bare digits, among the lookup screen's child
     * fragments; null means it is not showing.
     */
    private fun sheet(activity: MainActivity, number: String) =
        screen(activity).childFragmentManager.findFragmentByTag(number) as DialogFragment?

    private fun awaitSheet(activity: MainActivity, number: String): DialogFragment {
        // The sheet is added after the backend answers, so the wait also covers the time before
        // its view exists.
        waitUntil { sheet(activity, number)?.view != null }
        return sheet(activity, number)!!
    }

    /**
     * Only rows the RecyclerView has laid out are read, one text list per row in layout order.
     */
    private fun rows(activity: MainActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.lookup_list_rv)
        return (0 until list.childCount).map { AppTestSupport.visibleTexts(list.getChildAt(it)) }
    }

    /** A history row stored [hoursAgo] hours ago, as an earlier lookup stores it. */
    private fun storeLookup(number: String, name: String?, hoursAgo: Long) = runBlocking {
        // 3_600_000 ms is one hour, so hoursAgo = 3 dates the row 10_800_000 ms before now.
        val date = Date(System.currentTimeMillis() - hoursAgo * 3_600_000)
        LookupNumberDBRepoImpl(context).saveLookupHistory(LookupNumberEntity(name, number, null, null, null, date))
    }

    @Test
    fun lookupShowsCallerDetailsAndAddsHistoryRow() {
        val activity = openLookup()
        waitUntil { activity.findViewById<View>(R.id.lookup_empty_content).isShown }

        val field = activity.findViewById<EditText>(R.id.lookup_search_et)
        "3125550142".forEach { field.append(it.toString()) }
        // Typed digits are shown formatted, while the sheet tag and the intents use the bare ten
        // digits.
        assertEquals("(312) 555-0142", field.text.toString())
        // The field already holds the number, so passing no digits only sends Enter.
        lookUp(activity, "") // Enter

        val details = AppTestSupport.visibleTexts(awaitSheet(activity, "3125550142").requireView())
        assertTrue(details.containsAll(listOf("Lakeside Survey Group", "(312) 555-0142", "Chicago, IL")))
        waitUntil { rows(activity).size == 1 }
        val row = rows(activity).single()
        assertEquals(listOf("Lakeside Survey Group", "(312) 555-0142"), row.take(2))
        // The third text is the row's age, in seconds for a fresh row, with the trailing space the
        // screen renders.
        assertTrue(row[2], row[2].matches(Regex("\\d+s ago ")))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lookup_empty_content).visibility)
    }

    @Test
    fun repeatedLookupRenewsItsRow() {
        storeLookup("6175550119", "Harbor Relief Fund", hoursAgo = 3)
        val activity = openLookup()
        waitUntil { rows(activity).size == 1 }
        assertEquals("3h ago ", rows(activity).single()[2])

        lookUp(activity, "6175550119")
        awaitSheet(activity, "6175550119")
        // Looking up a number already in history renews that row's age instead of adding a second
        // row.
        waitUntil { rows(activity).single()[2].endsWith("s ago ") }
        assertEquals(1, rows(activity).size)
    }

    @Test
    fun aRowFromTwoMonthsAgoShowsMonths() {
        // 24 * 60 hours is 60 days, which the screen shows as 2 months.
        storeLookup("6175550119", "Harbor Relief Fund", hoursAgo = 24 * 60)
        val activity = openLookup()
        waitUntil { rows(activity).size == 1 }
        assertEquals("2mo ago ", rows(activity).single()[2])
    }

    @Test
    fun swipeShowsRemoveAndRemovesTheRow() {
        storeLookup("2025550101", "Maple Street Dental", hoursAgo = 1)
        val activity = openLookup()
        val list = activity.findViewById<RecyclerView>(R.id.lookup_list_rv)
        waitUntil { list.childCount == 1 }
        val row = list.getChildAt(0)
        val y = row.top + row.height / 2f

        // drag the row to the left across the list
        val start = SystemClock.uptimeMillis()
        // Every event shares the down time start; at is the offset added for its event time.
        fun touch(action: Int, x: Float, at: Long) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, list.width - 10f, 0)
        // Ten moves each shift the touch a twelfth of the list width to the left. With a 1200 px
        // list, the moves run from 1090 to 190, and the up lands at 200.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, list.width - 10f - step * list.width / 12f, step * 20L)
        touch(MotionEvent.ACTION_UP, list.width / 6f, 220)
        // One second of clock time lets the swipe animation finish before the list is drawn.
        AppTestSupport.idle(1000)

        // Remove is checked as drawn text: the list is drawn into a bitmap canvas, and
        // Robolectric's record of drawn text is searched.
        val canvas = Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888))
        list.draw(canvas)
        val drawn = shadowOf(canvas)
        assertTrue((0 until drawn.textHistoryCount).any { drawn.getDrawnTextEvent(it).text == "Remove" })

        // tap the button under the row's right edge
        val tapAt = SystemClock.uptimeMillis()
        // The tap lands 10 px inside the row's right edge at mid height, under the swiped row's
        // button.
        list.dispatchTouchEvent(MotionEvent.obtain(tapAt, tapAt, MotionEvent.ACTION_DOWN, row.right - 10f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(tapAt, tapAt + 50, MotionEvent.ACTION_UP, row.right - 10f, y, 0))
        // Removal must clear the row from both the list and the history table.
        waitUntil { activity.findViewById<View>(R.id.lookup_empty_content).visibility == View.VISIBLE }
        assertEquals(0, list.childCount)
        assertNull(runBlocking { LookupNumberDBRepoImpl(context).findInHistory("2025550101") })
    }

    @Test
    fun callerDetailsCreateContactCallMessageAndClose() {
        storeLookup("3035550125", "Front Range Recovery", hoursAgo = 1)
        val activity = openLookup()
        val list = activity.findViewById<RecyclerView>(R.id.lookup_list_rv)
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        AppTestSupport.idle()
        val sheet = awaitSheet(activity, "3035550125").requireView()

        sheet.findViewById<View>(R.id.create_new_contact_layout).performClick()
        // Creating a contact applies a batch of three provider operations; the second carries the
        // name and the third the number.
        waitUntil { shadowOf(context.contentResolver).getContentProviderOperations(ContactsContract.AUTHORITY).size == 3 }
        val contact = shadowOf(context.contentResolver).getContentProviderOperations(ContactsContract.AUTHORITY)
        assertTrue(contact[1].toString().contains("Front Range Recovery"))
        assertTrue(contact[2].toString().contains("3035550125"))

        sheet.findViewById<View>(R.id.send_call_layout).performClick()
        AppTestSupport.idle()
        // nextStartedActivity takes the oldest recorded start, so each check reads only the intent
        // its own click sent.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:3035550125", call.dataString)

        sheet.findViewById<View>(R.id.send_message_layout).performClick()
        AppTestSupport.idle()
        val message = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, message.action)
        assertEquals("smsto:3035550125", message.dataString)

        sheet.findViewById<View>(R.id.caller_details_close).performClick()
        AppTestSupport.idle()
        // Close dismisses the sheet, so its tag no longer finds a fragment.
        assertNull(sheet(activity, "3035550125"))
    }

    @Test
    fun callerDetailsSurviveRotationAndStillAct() {
        val before = openLookup()
        lookUp(before, "3125550142")
        awaitSheet(before, "3125550142")
        // Recreating the activity, as a rotation does, must restore the sheet under the same tag
        // with its details, and its call button must still dial.
        LookupScreens.controller.recreate()
        val activity = LookupScreens.controller.get()
        val sheet = awaitSheet(activity, "3125550142").requireView()
        assertTrue(AppTestSupport.visibleTexts(sheet).containsAll(listOf("Lakeside Survey Group", "(312) 555-0142", "Chicago, IL")))
        sheet.findViewById<View>(R.id.send_call_layout).performClick()
        AppTestSupport.idle()
        assertEquals("tel:3125550142", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun unknownNumberLeadingDigitAndOfflineLookups() {
        val activity = openLookup()
        lookUp(activity, "4045550199")
        val details = AppTestSupport.visibleTexts(awaitSheet(activity, "4045550199").requireView())
        assertTrue(details.contains("UNKNOWN"))
        sheet(activity, "4045550199")!!.dismiss()
        AppTestSupport.idle()

        // A search starting with 1 is refused with a message and opens no sheet, and the field
        // shows the digits after the leading 1, formatted.
        lookUp(activity, "1312555014")
        assertTrue(texts(activity).contains(activity.getString(R.string.lookup_zero_or_one_entered)))
        assertEquals("(312) 555-014", activity.findViewById<EditText>(R.id.lookup_search_et).text.toString())
        assertNull(sheet(activity, "1312555014"))

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without a network, the search shows the no-connection message instead of a sheet.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The field is cleared first, since lookUp appends to whatever it holds.
        activity.findViewById<EditText>(R.id.lookup_search_et).text.clear()
        lookUp(activity, "3125550142")
        assertTrue(texts(activity).contains(activity.getString(R.string.lookup_no_internet_connection)))
        // Half a second of clock time gives any late sheet a chance to appear before the check.
        AppTestSupport.idle(500)
        assertNull(sheet(activity, "3125550142"))
    }
}
