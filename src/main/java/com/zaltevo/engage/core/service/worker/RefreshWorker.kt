/*
 * Runs as a periodic scheduled job that refreshes the push token, sends a telemetry event naming
 * the app standby bucket and, once the phone number is verified, runs the commands use case. The
 * first run after scheduling is skipped through a preference flag that the schedulers set, so the
 * run that follows scheduling does nothing. Only the token step has its own catch; the telemetry
 * and command steps run outside it, so their errors leave doWork.
 */
package com.zaltevo.engage.core.service.worker

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.firebase.TokenHelper
import com.zaltevo.engage.core.util.SystemUtil
import com.zaltevo.engage.core.util.log.L
import java.util.UUID

/**
 * Refreshes the push token, reports the standby bucket
 * and checks for pending commands.
 */
internal class RefreshWorker : ScheduledJob {
    override fun doWork(context: Context) {
        val preferences = ServiceLocator.preferences
        val isRefreshWorkerRunningTheFirstTime =
            preferences.getRefreshWorkRunningFirstTime(context)
        // The flag is cleared before returning, so only one run is skipped per scheduling: a
        // scheduler writes true, run one skips and writes false, and run two does the work.
        if (isRefreshWorkerRunningTheFirstTime) {
            L.v("Refresh worker running the first time.")
            preferences.saveRefreshWorkRunningFirstTime(context, false)
            return
        }
        try {
            L.i("Doing refresh work")
            val engageConfig = ServiceLocator.engageConfig.engageConfig
            if (engageConfig != null) {
                // With internal Firebase the existing token is refreshed; otherwise the token from
                // TokenHelper is handed over, and a null token skips that call.
                if (engageConfig.doesUseInternalFirebase) {
                    EngageApp.instance.refreshExistingToken(context)
                } else {
                    L.i("Refreshing custom token through worker")
                    TokenHelper.getToken(context)?.let { EngageApp.instance.onCustomTokenRefreshed(context, it) }
                }
            } else {
                L.e("Refresh worker cannot do its work. Engage has not been configured.")
            }
        } catch (t: Throwable){
            L.e("Encountered an error while doing refresh task.", t)
        }
        fireStandbyBucketEvents(context)
        checkCommands(context)
    }

    private fun fireStandbyBucketEvents (context: Context) {
        // Standby buckets exist only from API 28 (P); older devices and any bucket value not
        // matched below report UnknownStandbyBucket.
        val standByBucketType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            when (SystemUtil.bucketStandBySaverModeType(context)) {
                UsageStatsManager.STANDBY_BUCKET_ACTIVE -> Event.DeviceState.ActiveStandbyBucket()
                UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> Event.DeviceState.WorkingSetStandbyBucket()
                UsageStatsManager.STANDBY_BUCKET_FREQUENT -> Event.DeviceState.FrequentlyStandbyBucket()
                UsageStatsManager.STANDBY_BUCKET_RARE -> Event.DeviceState.RareStandbyBucket()
                else -> {
                    Event.DeviceState.UnknownStandbyBucket()
                }
            }
        } else {
            Event.DeviceState.UnknownStandbyBucket()
        }

        // Without a configuration, a random UUID serves as the beacon ID, so each such event
        // carries a different ID.
        val beaconID = ServiceLocator.engageConfig.engageConfig?.beaconID ?: UUID.randomUUID().toString()
        val analytics = ServiceLocator.analytics

        analytics.sendEvent(TelemetryEvent(
            beaconID,
            null,
            standByBucketType)
        )
        analytics.uploadTelemetry(context)
    }

    private fun checkCommands(context: Context) {
        L.v("Daily command check")

        // Commands are checked on each completed run once verification holds; unverified devices
        // skip the step entirely.
        if (EngageApp.instance.isPhoneNumberVerified(context)) {
            ServiceLocator.commandsUseCase.execute(context)
        } else {
            L.v("Skipping daily command check until phone is verified")
        }
    }
}
