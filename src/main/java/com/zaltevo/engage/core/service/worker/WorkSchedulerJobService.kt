/*
 * Runs JobScheduler jobs by creating, through reflection, the ScheduledJob named in the job
 * extras, then executing its doWork on a shared thread pool and reporting the job finished without
 * a retry.
 */
package com.zaltevo.engage.core.service.worker

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class WorkSchedulerJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        // Without a class name, onStartJob returns false, telling the system that no work is still
        // in progress.
        val className = params?.extras?.getString("work_scheduler_extra_class_name")

        var job: ScheduledJob? = null

        className?.let {
            try {
                // Class.forName loads the name stored by WorkSchedulerApiGTE21; a class that is
                // not a ScheduledJob leaves job null.
                val scheduledJob = Class.forName(className).newInstance()

                if (scheduledJob is ScheduledJob) {
                    job = scheduledJob
                } else {
                    L.e("Couldn't assign the job")
                }
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

            // onStartJob runs on the main thread, so the work runs on the pool and finishes the job when done.
            Globals.THREAD_POOL.execute {
                job?.let { job ->
                    job.doWork(applicationContext)
                }
                // jobFinished is called even when no job could be created, which matches the true
                // returned below.
                jobFinished(params, false)
            }
            return true
        }

        return false
    }

    /**
     * Return true if you want to reschedule the work
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        // False means an interrupted run is not retried on its own; the job's periodic schedule
        // still applies.
        return false
    }
}
