/*
 * Decides at runtime whether the background workers should run, using remote config values from
 * RemoteConfigManager. On construction it reads a remote kill switch once and, if set, cancels the
 * three unique works by tag. WorkerConfigs lazily turns pipe-separated remote strings into worker
 * intervals and time units, falling back to fixed defaults. It also compares those strings with
 * copies held in shared preferences to report changes, and cancels a worker whenever its enable
 * flag is off.
 */
package com.zaltevo.engage.core.service.firebase

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.service.firebase.manager.RemoteConfigManager
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.log.L
import java.util.concurrent.TimeUnit
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

@Single
class RemoteConfigWorkScheduler(val remoteConfigManager: RemoteConfigManager) : KoinComponent {

    private val workerConfigs = WorkerConfigs()

    /**
     * Evaluated once on first use, so a later remote config fetch does not change the result for
     * this instance; it is false whenever remoteConfigManager.isEnabled() is false, without
     * consulting the debug override.
     */
    private val remoteDisabled by lazy {
        remoteConfigManager.isEnabled() && EngageDebugUtil.remoteConfigSystemDebugOverride(
            get(),
            "system_Remote_Disable",
            remoteConfigManager.firebaseRemoteConfig.value.getBoolean("system_Remote_Disable")
        )
    }

    /**
     * Runs at construction, so the kill switch is checked and stale work cancelled before any
     * caller can use the scheduler.
     */
    init {
        if (isRemotelyDisabled()) {
            cancelWorkers()
        }
    }
    fun cancelWorkers() {
       cancel("refresh_task")
       cancel("clean_task")
       cancel("retry_task")
    }

    fun isRemotelyDisabled() = remoteDisabled

    fun getWorkerConfigs() = workerConfigs

    /**
     * Same value as isRemotelyDisabled(), but also logs a warning each time it is true.
     */
    fun checkRemotelyDisabled(): Boolean {
        if (isRemotelyDisabled()) {
            L.w("Engage SDK Has Been Remotely Disabled")
        }

        return isRemotelyDisabled()
    }

    /**
     * Cancels the unique work with the given tag, initializing WorkManager first if it is not yet available.
     */
    private fun cancel(workerTag: String) {
        val context = get<Context>()
        // WorkManager.getInstance throws IllegalStateException when WorkManager has not been
        // initialized; that exception routes to the initialize call below.
        try {
            if (WorkManager.getInstance(context) == null) {
                throw IllegalStateException("WM instance null, initialize")
            }
        } catch (e: IllegalStateException) {
            // Initializes with INFO-level logging so the cancelUniqueWork call that follows has an
            // instance to use.
            WorkManager.initialize(context, Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build())
        }

        WorkManager.getInstance(context)
            .cancelUniqueWork(workerTag)
    }

    /**
     * Remote-config driven settings for the background workers.
     */
    inner class WorkerConfigs() {
        /**
         * These flags, like every lazy value in WorkerConfigs, are read once and then kept for the
         * life of the object.
         */
        private val cleanEnabled by lazy {
            remoteConfigManager.isFeatureEnabled("system_Work_Manager_Clean_Worker_Enabled")
        }
        private val dailyEnabled by lazy {
            remoteConfigManager.isFeatureEnabled("system_Work_Manager_Daily_Worker_Enabled")
        }
        private val retryEnabled by lazy {
            remoteConfigManager.isFeatureEnabled("system_Work_Manager_Retry_Worker_Enabled")
        }

        val cleanConfig by lazy {
            remoteConfigManager.getRemoteConfigString("system_Work_Manager_Clean_Worker_Configuration")
        }

        private val dailyConfigValue by lazy {
            remoteConfigManager.getRemoteConfigString("system_Work_Manager_Daily_Worker_Configuration")
        }

        /**
         * Reads the first field of a value such as "30|4" as the interval, here 30; an empty or
         * non-numeric field throws, the exception is swallowed, and 15 stays.
         */
        val cleanInterval by lazy {
            var interval: Long = 15
            if (remoteConfigManager.isEnabled()) {
                try {
                    interval = cleanConfig.split('|').getOrNull(0)?.toLong() ?: 15
                } catch (e: Exception) {
                    // DO Nothing
                }
            }

            interval
        }

        val cleanUnit by lazy {
            var unit: TimeUnit = TimeUnit.MINUTES
            if (remoteConfigManager.isEnabled()) {
                try {
                    // The second field is a TimeUnit ordinal, so "30|4" yields MINUTES; a missing
                    // field, a non-number or an ordinal outside 0..6 falls back to MINUTES.
                    unit = TimeUnit.values()[cleanConfig.split('|')[1].toInt()]
                } catch (e: Exception) {
                    unit = TimeUnit.MINUTES
                }
            }

            unit
        }

        /**
         * The daily string has four fields, e.g. "1|6|12|5": interval 1, unit ordinal 6 (DAYS),
         * flex 12, flex unit ordinal 5 (HOURS).
         */
        val dailyInterval by lazy {
            var interval: Long = 1
            if (remoteConfigManager.isEnabled()) {
                try {
                    interval = getDailyConfig().split('|').getOrNull(0)?.toLong() ?: 1
                } catch (e: Exception) {
                    // DO Nothing
                }
            }

            interval
        }

        val dailyIntervalUnit by lazy {
            var unit: TimeUnit = TimeUnit.DAYS
            if (remoteConfigManager.isEnabled()) {
                try {
                    // Any failure to parse the second field keeps DAYS.
                    unit = TimeUnit.values()[getDailyConfig().split('|')[1].toInt()]

                } catch (e: Exception) {
                    unit = TimeUnit.DAYS
                }
            }

            unit
        }

        val dailyFlexInterval by lazy {
            var interval: Long = 12
            if (remoteConfigManager.isEnabled()) {
                try {
                    // Third field; if it is absent or invalid, the flex interval stays 12.
                    interval = getDailyConfig().split('|').getOrNull(2)?.toLong() ?: 12
                } catch (e: Exception) {
                    // DO Nothing
                }
            }

            interval
        }

        val dailyFlexUnit by lazy {
            var unit: TimeUnit = TimeUnit.HOURS
            if (remoteConfigManager.isEnabled()) {
                try {
                    // Fourth field; a config with fewer than four fields throws here and keeps
                    // HOURS.
                    unit = TimeUnit.values()[getDailyConfig().split('|')[3].toInt()]
                } catch (e: Exception) {
                    unit = TimeUnit.HOURS
                }
            }

            unit
        }

        /**
         * Worker configuration has changed
         */

        val cleanConfigChanged by lazy {
            // True when the string saved under "clean_worker_config" differs from the current
            // remote value, including when nothing has been saved yet and the lookup returns null.
            get<Preferences>()
                .run {
                    get<Context>().applicationContext
                        .getSharedPreferences("CYD_APPLICATION_CONFIGURATION", Context.MODE_PRIVATE)
                        .getString("clean_worker_config", null) != this@WorkerConfigs.cleanConfig
                }
        }

        /**
         * Same comparison for the daily worker, against the key "daily_worker_config".
         */
        val dailyConfigChanged by lazy {
            get<Preferences>()
                .run {
                    get<Context>().applicationContext
                        .getSharedPreferences("CYD_APPLICATION_CONFIGURATION", Context.MODE_PRIVATE)
                        .getString("daily_worker_config", null) != this@WorkerConfigs.getDailyConfig()
                }
        }

        fun getDailyConfig(): String {
            return dailyConfigValue
        }

        /**
         * Each call with a disabled known tag cancels that unique work again; any tag other than
         * the three known ones is reported as enabled without a cancel.
         */
        fun isWorkerEnabled(workerTag: String): Boolean {
            return when (workerTag) {
                "refresh_task" -> {
                    if (!dailyEnabled) {
                        L.d("Daily worker disabled via remote config")
                        cancel(workerTag)
                    }
                    dailyEnabled
                }
                "retry_task" -> {
                    if (!retryEnabled) {
                        L.d("Retry worker disabled via remote config")
                        cancel(workerTag)
                    }
                    retryEnabled
                }
                "clean_task" -> {
                    if (!cleanEnabled) {
                        L.d("Clean worker disabled via remote config")
                        cancel(workerTag)
                    }
                    cleanEnabled
                }
                else -> { true }
            }
        }
    }
}
