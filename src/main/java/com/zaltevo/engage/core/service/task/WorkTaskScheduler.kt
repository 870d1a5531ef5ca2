/*
 * Schedules the app's background WorkManager jobs from remotely supplied worker settings: a
 * one-time "retry_task" that waits for a network, and two unique periodic jobs, "refresh_task" and
 * "clean_task". The settings object is fetched once, when the instance is built, and each job is
 * skipped when its worker is disabled there. For each periodic job, a changed-config flag picks
 * REPLACE over KEEP. After replacing, the new settings are saved through Preferences.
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
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

/**
 * Koin creates one shared instance, and the ServiceLifecycle overrides below are its scheduling
 * entry points.
 */
@Single
class WorkTaskScheduler(private val config: EngageConfigProvider) :
    ServiceLifecycle, KoinComponent {

    private val serviceLazy = inject<RemoteConfigWorkScheduler>()
    private val firebaseService
        get() = serviceLazy.value
    /**
     * This reads the lazily injected service during construction, so RemoteConfigWorkScheduler
     * must be resolvable from Koin whenever this class is created.
     */
    private val scheduleConfig = firebaseService.getWorkerConfigs()

    override fun scheduleRetry(context: Context) {
        // When remote config disables the retry worker, this returns before logging or enqueuing
        // anything.
        if (!scheduleConfig.isWorkerEnabled("retry_task")) return
        val workName = "retry_task"
        L.i("Scheduling task - $workName when network is available")
        val workConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest
            .Builder(RetryTask::class.java)
            .setConstraints(workConstraints)
            .build()
        val workManager = WorkManager.getInstance(context)
        // Plain enqueue, not unique work: every scheduleRetry call with the worker enabled adds another
        // retry request. Each request runs once, and only when a connected network exists.
        workManager.enqueue(request)
    }

    override fun schedulePeriodicWork(context: Context) {
        // The remote kill switch skips all periodic scheduling, including the WorkManager
        // initialization below.
        if (firebaseService.checkRemotelyDisabled())
            return
        // WorkManager.getInstance throws IllegalStateException when WorkManager was never
        // initialized, and the catch then initializes it with INFO-level logging so the later
        // getInstance calls succeed.
        try {
            if (WorkManager.getInstance(context) == null)
                throw IllegalStateException("WM instance null, initialize")
        } catch (e: IllegalStateException) {
            WorkManager.initialize(
                context, Configuration.Builder()
                    .setMinimumLoggingLevel(Log.INFO)
                    .build()
            )
        }
        if (scheduleConfig.isWorkerEnabled("refresh_task")) {
            val workManager = WorkManager.getInstance(context)
            // Both the period and the flex window come from remote config; WorkManager runs the
            // job within the flex window at the end of each period.
            val request = PeriodicWorkRequest.Builder(
                DailyWorker::class.java,
                scheduleConfig.dailyInterval,
                scheduleConfig.dailyIntervalUnit,
                scheduleConfig.dailyFlexInterval,
                scheduleConfig.dailyFlexUnit
            )
                .setInitialDelay(15, TimeUnit.MINUTES)
                .build()
            // REPLACE cancels the existing schedule and enqueues this request, so the new
            // interval, flex and 15-minute initial delay take effect; the settings are then
            // persisted.
            if (scheduleConfig.dailyConfigChanged) {
                L.d("Daily worker config was changed")
                workManager.enqueueUniquePeriodicWork(
                    "refresh_task",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request
                )
                // Preferences and the application Context are resolved from Koin through the
                // remote-config service, not taken from the method's context argument.
                val preferences = firebaseService.get<Preferences>()
                val appContext = firebaseService.get<Context>()
                preferences.saveDailyConfig(appContext, scheduleConfig.getDailyConfig())
            } else {
                // KEEP leaves an already enqueued refresh_task untouched, so repeated calls do not
                // reset its timer; this request is used only when no such job exists.
                workManager.enqueueUniquePeriodicWork(
                    "refresh_task",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            }
        }

        if (scheduleConfig.isWorkerEnabled("clean_task")) {
            val workManager = WorkManager.getInstance(context)

            // The cleanup job has a plain period with no flex window and no initial delay, so a
            // newly enqueued one may start right away.
            val request = PeriodicWorkRequest.Builder(
                CleanTask::class.java,
                scheduleConfig.cleanInterval,
                scheduleConfig.cleanUnit
            ).build()
            // This is the same KEEP/REPLACE choice as the refresh job, with the branches in the
            // opposite order.
            if (!scheduleConfig.cleanConfigChanged) {
                workManager.enqueueUniquePeriodicWork(
                    "clean_task",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            } else {
                L.d("Clean worker config was changed")
                workManager.enqueueUniquePeriodicWork(
                    "clean_task",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request
                )
                val preferences = firebaseService.get<Preferences>()
                val appContext = firebaseService.get<Context>()
                preferences.saveCleanConfig(appContext, scheduleConfig.cleanConfig)
            }
        }
    }
}
