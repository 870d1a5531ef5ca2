/*
 * Schedules the SDK's background work through WorkManager: a daily refresh worker, a periodic
 * clean worker whose interval comes from config, and a one-time retry worker that waits for a
 * network connection. scheduleCleanAndRefreshTasks first makes sure WorkManager can be obtained,
 * initializing it when getInstance throws IllegalStateException, and then enqueues the refresh and
 * clean workers. The periodic workers are unique work keyed by the companion tags, so a repeated
 * call either keeps the existing schedule or replaces it.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import android.util.Log

import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.repo.ITaskScheduler
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

import java.util.concurrent.TimeUnit

internal class TaskScheduler constructor(
  private val config: IEngageConfig
) : ITaskScheduler {

  /**
   * Should schedule refresh and clean task
   */
  override fun scheduleCleanAndRefreshTasks(context: Context) {
    try {
      if (WorkManager.getInstance(context) == null) {
        throw IllegalStateException("WM instance null, initialize")
      }
    } catch (ex: IllegalStateException) {
      WorkManager.initialize(
        context,
        Configuration.Builder()
          .setMinimumLoggingLevel(Log.INFO)
          .build()
      )
    }
    scheduleRefreshWorker(context)
    scheduleCleanWorker(context, false)
  }

  /**
   * Force refresh worker to run once per day with 15 minutes initial delay
   */
  override fun scheduleRefreshWorker(context: Context) {
    val periodicWorkRequest =
      PeriodicWorkRequest.Builder(
        DailyWorker::class.java,
        1,
        TimeUnit.DAYS
      )
        .setInitialDelay(15, TimeUnit.MINUTES)
        .build()

    // KEEP means later calls leave an already enqueued refresh schedule, and its 15-minute initial
    // delay, untouched.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
      REFRESH_TASK_TAG,
      ExistingPeriodicWorkPolicy.KEEP,
      periodicWorkRequest
    )
  }

  override fun scheduleCleanWorker(context: Context, forceSchedule: Boolean) {
    val workManager = WorkManager.getInstance(context)
    // Falls back to Globals.CLEAN_INTERVAL, 15 minutes, when the config gives no value.
    val intervalInMin = config.engageConfig?.cleanupInterval ?: Globals.CLEAN_INTERVAL
    L.d("Scheduling Clean task for $intervalInMin minutes")
    // If interval = 0, cancel the worker & return
    if (intervalInMin == 0) {
      workManager.cancelUniqueWork(CLEAN_TASK_TAG)
      return
    }
    val periodicWorkRequest =
      PeriodicWorkRequest.Builder(CleanTask::class.java, intervalInMin.toLong(), TimeUnit.MINUTES)
        .build()

    // With KEEP, a schedule already running every 15 minutes stays at 15 even if config now says
    // 30; forceSchedule uses REPLACE so the new interval applies.
    workManager.enqueueUniquePeriodicWork(
      CLEAN_TASK_TAG,
      if (forceSchedule) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
      periodicWorkRequest
    )
  }

  /**
   * Should schedule retry task which runs only when network is available
   */
  override fun scheduleRetryWorker(context: Context) {
    L.i("Scheduling task - $RETRY_TASK_TAG when network is available")
    val constraints =
      Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    val retryTask = OneTimeWorkRequest.Builder(RetryTask::class.java)
      .setConstraints(constraints)
      .build()
    // Plain enqueue rather than unique work, so each call adds another retry request.
    WorkManager.getInstance(context).enqueue(retryTask)
  }

  /**
   * Deprecated: These tags should not be used anymore for workers
   */
  private companion object {
    @Deprecated("")
    const val RETRY_TASK_TAG = "retry_task"

    @Deprecated("")
    const val REFRESH_TASK_TAG = "refresh_task"

    @Deprecated("")
    const val CLEAN_TASK_TAG = "clean_task"
  }
}
