/*
 * Schedules a periodic JobScheduler job that runs WorkSchedulerJobService and carries the job
 * class name as an extra, so the service can create the job by reflection. Unless the call is
 * forced, scheduling is skipped when a pending job with the same ID already exists.
 */
package com.zaltevo.engage.core.service.worker

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.util.log.L

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class WorkSchedulerApiGTE21(
    private val context: Context,
    private val clazz: Class<out ScheduledJob>,
    private val jobId: Int
) : Schedulable {
    override fun schedule(timeInMillis: Long, forceSchedule: Boolean) {
        // This check stays despite @TargetApi, which only silences lint and does not stop calls on
        // older levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            L.w("Cannot schedule the job. Android version < Lollipop")
            return
        }

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        val componentName = ComponentName(context, WorkSchedulerJobService::class.java)

        val extras = PersistableBundle()
        extras.putString("work_scheduler_extra_class_name", clazz.name)

        // setPeriodic takes the interval in milliseconds; newer platform versions raise intervals
        // below their minimum period.
        val jobInfo = JobInfo.Builder(jobId, componentName)
            .setPeriodic(timeInMillis)
            .setExtras(extras)
            .build()

        L.d("Scheduling periodic job")

        if (!forceSchedule) {
            val jobInfoList = jobScheduler.allPendingJobs
            // A match on jobId alone counts, even if that job was scheduled for another class or
            // interval.
            val itemFound = jobInfoList.any { it.id == jobId }

            if (itemFound) {
                L.i("Won't schedule the job as it is running already")
                return
            }
        }

        // Marks the next refresh run as the first one so RefreshWorker skips it; scheduling the
        // clean job leaves the flag alone.
        if (clazz == RefreshWorker::class.java) ServiceLocator.preferences.saveRefreshWorkRunningFirstTime(context, true)
        // Scheduling with an ID that is already pending replaces that job, which is how
        // forceSchedule takes effect.
        jobScheduler.schedule(jobInfo)
    }

    override fun cancel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancelling an ID with no pending job has no effect.
        jobScheduler.cancel(jobId)
    }

}
