/*
 * A WorkManager worker that refreshes the push token, reports the app standby bucket as telemetry,
 * runs a registration check and uploads cached analytics events. When Firebase is enabled, the
 * token step runs the token refresh use case. Otherwise it passes the saved custom token to
 * EngageApp again. The telemetry event is stashed in the analytics manager before the stashed
 * events are stored and the upload use case is started. The token block and the upload block each
 * catch and log any Throwable, and the worker returns Result.success() whenever doWork ends
 * normally.
 */
package com.zaltevo.engage.core.service.task

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.usecase.CheckRegistrationUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.UploadEventsUseCase
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.DeviceStateUtil
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.UUID

internal class DailyWorker(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    override fun doWork(): Result {
        try {
            L.v("Daily work started")
            val comp: ComponentRegistry = get()
            if (comp.isFirebaseEnabled) {
                val refreshTask: TokenRefreshUseCase = get()
                // forceRefresh = true is passed on every run here. The permission-triggered
                // refresh in CleanTask leaves that argument at its default.
                refreshTask.executeAsync(null, TokenRefreshUseCase.CleanContactsParams(applicationContext, forceRefresh = true))
            } else {
                L.i("Refreshing custom token through worker")
                val configRepo: ConfigRepository = get()
                val customToken = configRepo.getSavedToken(applicationContext)
                // Without a saved custom token, nothing is passed to EngageApp and the worker
                // continues.
                if (customToken != null) {
                    EngageApp.instance.onCustomTokenRefreshed(customToken)
                }
            }
        } catch (e: Throwable) {
            L.e("Encountered an error while doing refresh task.", e)
        }
        val deviceState: Event.DeviceState
        // App standby buckets exist from Android P (API 28), so older devices always report Other.
        // On newer devices, any bucket value not matched below also maps to Other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Values are the app standby buckets
            when (DeviceStateUtil.getStandbyBucket(applicationContext)) {
                UsageStatsManager.STANDBY_BUCKET_ACTIVE -> {
                    deviceState = Event.DeviceState.Active()
                }
                UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> {
                    deviceState = Event.DeviceState.WorkingSet()
                }
                UsageStatsManager.STANDBY_BUCKET_FREQUENT -> {
                    deviceState = Event.DeviceState.Frequent()
                }
                UsageStatsManager.STANDBY_BUCKET_RARE -> {
                    deviceState = Event.DeviceState.Rare()
                }
                UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> {
                    deviceState = Event.DeviceState.Restricted()
                }
                else -> {
                    deviceState = Event.DeviceState.Other()
                }
            }
        } else {
            deviceState = Event.DeviceState.Other()
        }
        // Unlike the token and upload blocks, this section is not inside a try. An exception from
        // these lookups or from stashEvent leaves doWork before the registration check and the
        // upload run.
        val appParams: EngageAppParams = get()
        // If there is no config or its beaconID is null, a new random UUID is used. The telemetry
        // from such runs then carries a different ID each time.
        val beaconId = appParams.getEngageConfig()?.beaconID ?: UUID.randomUUID().toString()
        val analyticsManager: IAnalyticsManager = get()
        analyticsManager.stashEvent(TelemetryEvent(beaconId, null, deviceState))
        L.v("Daily command check")
        val registeredPhoneNumbers = EngageApp.getRegisteredPhoneNumbers(applicationContext)
        // The registration check starts only when at least one phone number is registered.
        if (!registeredPhoneNumbers.isEmpty()) {
            val phoneTask: CheckRegistrationUseCase = get()
            phoneTask.executeAsync(null, applicationContext)
        } else {
            L.v("Skipping daily command check until phone is verified")
        }
        try {
            L.v("Uploading cached events")
            // Stashed events, including the telemetry event added above, are stored before the
            // upload use case is started.
            get<IAnalyticsManager>().storeStashedEvents()
            get<UploadEventsUseCase>().executeAsync(null, applicationContext)
        } catch (e: Throwable) {
            L.e("Encountered an error while doing batching events task.", e)
        }
        return Result.success()
    }
}
