/*
 * Chooses between the JobScheduler and AlarmManager implementations by API level and forwards
 * schedule or cancel to a fresh instance on each call. Both implementations key their work on
 * jobId, so cancel reaches work that an earlier instance with the same ID scheduled.
 */
package com.zaltevo.engage.core.service.worker

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.util.log.L

/**
 * Schedules or cancels work with the implementation that fits the running API level.
 */
internal class WorkScheduler(
    private val context: Context,
    private val clazz: Class<out ScheduledJob>,
    private val jobId: Int
) {
    /**
     * API 21 (Lollipop) and above uses JobScheduler; older levels fall back to repeating alarms.
     */
    fun schedule(timeInMillis: Long, forceSchedule: Boolean) = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
            L.d("scheduling for api 21 and above")
            WorkSchedulerApiGTE21(context, clazz, jobId).schedule(timeInMillis, forceSchedule)
        }
        else -> {
            L.d("scheduling for api 20 and below")
            WorkSchedulerApiLT21(context, clazz, jobId).schedule(timeInMillis, forceSchedule)
        }
    }

    fun cancel() = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
            L.d("canceling for api 21 and above")
            WorkSchedulerApiGTE21(context, clazz, jobId).cancel()
        }
        else -> {
            L.d("canceling for api 20 and below")
            WorkSchedulerApiLT21(context, clazz, jobId).cancel()
        }
    }
}
