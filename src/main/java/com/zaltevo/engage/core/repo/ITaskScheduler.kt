/*
 * Schedules background clean, refresh and retry work, with a flag to force the clean worker.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

interface ITaskScheduler {
    fun scheduleCleanAndRefreshTasks(context: Context)
    fun scheduleCleanWorker(context: Context, forceSchedule: Boolean)
    fun scheduleRefreshWorker(context: Context)
    fun scheduleRetryWorker(context: Context)
}
