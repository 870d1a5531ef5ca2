/*
 * Schedules and runs two periodic background jobs through WorkScheduler: a refresh job whose
 * interval comes from Globals, and a clean job whose interval comes from the Engage configuration
 * in minutes. scheduleCleanAndRefreshTasks schedules both. The clean job is cancelled when its
 * interval is not positive, and skipped entirely when no configuration is loaded.
 * handleBroadcastedWork rebuilds a ScheduledJob from a class name by reflection and runs its
 * doWork on Globals.THREAD_POOL.
 */
package com.zaltevo.engage.core.service.worker

import android.content.Context
import android.text.format.DateUtils
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

object WorkerHelper {
    /**
     * One job id per worker class, passed to WorkScheduler together with that class.
     */
    private const val REFRESH_JOB_ID = 1
    private const val CLEAN_JOB_ID = 2
    private const val REFRESH_TASK_TAG = "refresh_task"
    private const val CLEAN_TASK_TAG = "clean_task"

    const val EXTRA_CLASS_NAME = "work_scheduler_extra_class_name"

    internal fun scheduleCleanAndRefreshTasks(context: Context) {
        scheduleRefreshWorker(context)
        scheduleCleanWorker(context, false)
    }

    internal fun scheduleRefreshWorker(context: Context) {
        val refreshIntervalMillis = Globals.REFRESH_INTERVAL
        L.i("Scheduling task - $REFRESH_TASK_TAG with interval of $refreshIntervalMillis")
        val workScheduler = WorkScheduler(context, RefreshWorker::class.java, REFRESH_JOB_ID)
        workScheduler.schedule(refreshIntervalMillis, false)
    }

    internal fun scheduleCleanWorker(context: Context, forceSchedule: Boolean) {
        val engageConfig = ServiceLocator.getEngageConfig().engageConfig
        if (engageConfig == null) {
            L.e("Cannot schedule clean worker. Engage has not been configured.")
            return
        }

        val workScheduler = WorkScheduler(context, CleanWorker::class.java, CLEAN_JOB_ID)
        // A zero or negative cleanupInterval cancels the clean job instead of scheduling it.
        if (engageConfig.cleanupInterval > 0) {
            // cleanupInterval is in minutes
            val cleanIntervalMillis = engageConfig.cleanupInterval * DateUtils.MINUTE_IN_MILLIS
            L.i("Scheduling task - $CLEAN_TASK_TAG with interval of $cleanIntervalMillis")
            workScheduler.schedule(cleanIntervalMillis, forceSchedule)
        } else {
            L.i("Cancelling $CLEAN_TASK_TAG because interval is set to 0")
            workScheduler.cancel()
        }
    }

    internal fun handleBroadcastedWork(context: Context, className: String) {
        var job: ScheduledJob? = null
        try {
            val cls = Class.forName(className)
            // The class needs an accessible no-argument constructor; any failure is caught below
            // and leaves job null.
            val obj = cls.newInstance()
            if (obj is ScheduledJob) {
                job = obj
            } else {
                L.e("Received class is not a type of ScheduledJob")
            }
        } catch (ex: InstantiationException) {
            ex.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        } catch (ex: ClassNotFoundException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Copied into a val so the lambda captures a fixed value; doWork then runs on the pool
        // thread rather than the caller's, and a null job only logs an error.
        val finalJob = job
        Globals.THREAD_POOL.execute {
            if (finalJob != null) {
                finalJob.doWork(context)
            } else {
                L.e("job is null")
            }
        }
    }
}
