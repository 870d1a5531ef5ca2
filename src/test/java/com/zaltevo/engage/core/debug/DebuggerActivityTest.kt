/*
 * Tests the debug screen as reached from the SDK's ongoing notification. A test starts the SDK,
 * opens the activity from the notification's saved content intent and picks spinner items or taps
 * views. It then checks the effect, either at once or after restart(), which resets and starts the
 * SDK again so the stored overrides are read at the next config load. The results are read through
 * Koin's GlobalContext for EngageAppParams and RemoteTelemetryConfig, and through WorkManager for
 * the refresh_task worker.
 */
package com.zaltevo.engage.core.debug

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.Spinner
import androidx.work.WorkInfo
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.DebuggerActivity
import com.zaltevo.engage.core.R
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.firebase.RemoteTelemetryConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DebuggerActivityTest {
    private val context get() = SdkTestSupport.context

    @Before
    fun setUp() = SdkTestSupport.reset()

    /** The debug screen as a tester reaches it: from the SDK's ongoing notification. */
    private fun openFromNotification(): DebuggerActivity {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single throws unless exactly one posted notification has this title.
        val notification = shadowOf(manager).allNotifications.single {
            shadowOf(it).contentTitle == "Engage Config Debugger"
        }
        // The intent saved in the notification's PendingIntent opens the activity as a tap on the
        // notification would, and setup() takes it through create, start and resume.
        val intent = shadowOf(notification.contentIntent).savedIntent
        return Robolectric.buildActivity(DebuggerActivity::class.java, intent).setup().get()
    }

    private fun DebuggerActivity.pick(spinnerId: Int, item: Any) {
        val spinner = findViewById<Spinner>(spinnerId)
        // Finds the position by equality with the adapter's items, so item can be a String, an Int
        // or a TimeUnit; first throws if the item is not there.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        // Idles after the selection, so the screen has handled it before the next pick or tap.
        SdkTestSupport.idle(100)
    }

    private fun DebuggerActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        SdkTestSupport.idle()
    }

    /** The next start of the SDK (the next process), with the overrides the screen stored. */
    private fun restart() {
        SdkTestSupport.reset()
        SdkTestSupport.start(endpoint = null)
    }

    @Test
    fun endpointAndVerificationPickedOnTheScreenApplyAtTheNextConfigLoad() {
        SdkTestSupport.start()
        val screen = openFromNotification()
        screen.pick(R.id.endpointspinner, "https://api.region-b.example")
        screen.tap(R.id.pushradiobtn)

        restart()
        // The !! fails the test if no config was loaded at start.
        val config = GlobalContext.get().get<EngageAppParams>().getEngageConfig()!!
        assertEquals("https://api.region-b.example", config.endpoint)
        assertEquals(ChallengeType.PUSH, config.challengeType)

        // Clearing the overrides makes the next load fall back to the SMS challenge type.
        openFromNotification().tap(R.id.clearOverride)
        restart()
        assertEquals(ChallengeType.SMS, GlobalContext.get().get<EngageAppParams>().getEngageConfig()!!.challengeType)
    }

    @Test
    fun telemetryFlagOverrideIsReadByRemoteTelemetryConfig() {
        SdkTestSupport.start()
        val screen = openFromNotification()
        screen.pick(R.id.telemetryEventSpinner, "challenge_Init_Pin_Failed_Event")
        screen.tap(R.id.false_event_radio_btn)

        val telemetry = GlobalContext.get().get<RemoteTelemetryConfig>()
        assertFalse(telemetry.isEventEnabled(Event.ChallengeInitEvent.PinFailed()))
        // Only the picked event is disabled; the others keep their setting.
        assertTrue(telemetry.isEventEnabled(Event.ChallengeInitEvent.PinSuccess()))
    }

    @Test
    fun workerConfigurationSetOnTheScreenSchedulesTheDailyWorker() {
        SdkTestSupport.start()
        val screen = openFromNotification()
        screen.pick(R.id.workerConfiguration, "system_Work_Manager_Daily_Worker_Configuration")
        screen.pick(R.id.workerTimeInterval, 2)
        screen.pick(R.id.workerTimeIntervalUnit, TimeUnit.HOURS)
        screen.pick(R.id.workerFlexInterval, 30)
        screen.pick(R.id.workFlexIntervalUnit, TimeUnit.MINUTES)
        screen.tap(R.id.setWorkerConfig)
        // Setting the configuration cancels the current refresh_task work right away.
        assertEquals(WorkInfo.State.CANCELLED, SdkTestSupport.workInfos("refresh_task").single().state)

        restart()
        // The cancelled work stays in the work infos, so dailyWorkSpec takes the only unfinished
        // one.
        val daily = dailyWorkSpec()
        assertEquals(TimeUnit.HOURS.toMillis(2), daily.intervalDuration)
        assertEquals(TimeUnit.MINUTES.toMillis(30), daily.flexDuration)

        // The switch runs the daily worker every 15 minutes.
        openFromNotification().tap(R.id.overrideSwitch)
        // The switch takes effect without a restart.
        assertEquals(TimeUnit.MINUTES.toMillis(15), dailyWorkSpec().intervalDuration)
    }

    private fun dailyWorkSpec() =
        SdkTestSupport.workSpec(SdkTestSupport.workInfos("refresh_task").single { !it.state.isFinished }.id)
}
