/*
 * Emulates periodic work with an inexact repeating RTC_WAKEUP alarm that broadcasts to
 * WorkSchedulerBroadcastReceiver with the job class name and ID. The PendingIntent's request code
 * is jobId, and the existence of that PendingIntent marks the work as already scheduled; cancel
 * removes both the alarm and the PendingIntent.
 */
package com.zaltevo.engage.core.service.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.util.log.L

internal class WorkSchedulerApiLT21(
    private val context: Context,
    private val clazz: Class<out ScheduledJob>,
    private val jobId: Int
) : Schedulable {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun schedule(timeInMillis: Long, forceSchedule: Boolean) {
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
        // matches; extras play no part in the match, so this bare intent finds the one that
        // getPendingIntent built.
        val alarmPendingIntent = PendingIntent.getBroadcast(
            context, jobId, Intent(context, WorkSchedulerBroadcastReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE
        )

        if (!forceSchedule && null != alarmPendingIntent) {
            L.i("Won't schedule the work as it is running already")
            return
        }

        // Any earlier alarm is cleared before the new one is set, so a forced schedule does not
        // leave two alarms behind.
        cancelPendingAlarms()

        // The instance serves only to confirm that the class can be created by reflection; it is
        // not kept or run here.
        val job = setupScheduledJobInstance()

        job?.let {
            val pendingIntent = getPendingIntent()
            if (clazz == RefreshWorker::class.java) ServiceLocator.preferences.saveRefreshWorkRunningFirstTime(context, true)
            // The first trigger is the current time, so the receiver fires almost at once; that is
            // why RefreshWorker's skip flag is set just before.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timeInMillis, pendingIntent
            )
            L.i("just scheduled a work for ${clazz.name}")
        } ?: run {
            L.e("Job is null, Could not schedule it")
        }
    }

    private fun setupScheduledJobInstance(): ScheduledJob? {
        var job: ScheduledJob? = null

        try {
            // Class.newInstance needs an accessible no-argument constructor; only the two
            // exceptions below are turned into a null result.
            job = clazz.newInstance()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }
        return job
    }

    override fun cancel() {
        cancelPendingAlarms()
    }

    private fun cancelPendingAlarms() {
        try {
            // A new PendingIntent is built here, but AlarmManager.cancel matches alarms by intent
            // filter, so it still removes an alarm set with an earlier one.
            val pendingIntent = getPendingIntent()
            alarmManager.cancel(pendingIntent)
            // Cancels the PendingIntent itself too, so that schedule's FLAG_NO_CREATE lookup no
            // longer finds it.
            pendingIntent.cancel()
        } catch (e: RuntimeException) {
            L.e("Alarm could not be canceled, either no pending intent or something else happened")
            L.e(e.message)
        }
    }

    private fun getPendingIntent(): PendingIntent {
        L.d("getPendingIntent")
        val alarmIntent = Intent(context, WorkSchedulerBroadcastReceiver::class.java)
        alarmIntent.putExtra("work_scheduler_extra_class_name", clazz.name)
        alarmIntent.putExtra("jobId", jobId)

        // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this request code and
        // intent, so the extras in the returned one are current.
        return PendingIntent.getBroadcast(
            context, jobId, alarmIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

}
