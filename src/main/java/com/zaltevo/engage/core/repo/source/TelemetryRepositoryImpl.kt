/*
 * Caches telemetry events in EngageStorage and sends them through TelemetryNetwork, with the
 * headers rebuilt on every call. retryEvents and saveEvents go through sendTelemetry, while
 * sendEvents uses sendTelemetryBatch. Only saveEvents checks the restriction flag, and it sends
 * nothing when restricted. Header building needs the engage config only when unrestricted, so an
 * absent config makes each unrestricted send throw EngageConfigException.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.repo.TelemetryRepository
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.repo.TelemetryNetwork
import com.zaltevo.engage.core.repo.model.TelemetryHeaders
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.exception.EngageConfigException
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single
internal class TelemetryRepositoryImpl(
    val db: EngageStorage,
    private val analyticsNetwork: TelemetryNetwork,
    private val engageConfig: EngageConfigProvider,
    private val prefs: PreferencesStore,
    private val restrictionStatus: EngageUtils,
) : TelemetryRepository {
    /**
     * Only writes to storage; no network call is made.
     */
    override fun cacheEvents(failedEvents: List<TelemetryEvent>) {
        db.saveTelemetryEvents(failedEvents)
    }

    override fun retryEvents(context: Context, chunkedEvents: List<TelemetryEvent>) {
        analyticsNetwork.sendTelemetry(context, chunkedEvents, buildTelemetryConfig(context))
    }

    override fun sendEvents(context: Context, chunkedEvents: List<TelemetryEvent>) {
        analyticsNetwork.sendTelemetryBatch(context, chunkedEvents, buildTelemetryConfig(context))
    }

    override fun saveEvents(context: Context, chunkedEvents: ArrayList<*>) {
        when (restrictionStatus.isRestricted) {
            false -> {
                // Elements that are not TelemetryEvent are dropped silently by filterIsInstance.
                analyticsNetwork.sendTelemetry(
                    context, chunkedEvents.filterIsInstance<TelemetryEvent>(), buildTelemetryConfig(context)
                )
            }
            true -> {}
        }
    }

    private fun buildTelemetryConfig(context: Context): TelemetryHeaders {
        // Restricted mode uses the fixed app ID, so no config lookup is needed.
        val appId = when (restrictionStatus.isRestricted) {
            false -> engageConfig.getEngageConfig()?.appId
                ?: throw EngageConfigException("Config is null")
            true -> "DEFAULT_APP_ID"
        }

        val packageName = context.applicationContext.packageName
        val applicationContext = context.applicationContext
        // Unreadable package info leaves the version empty instead of failing the send, and a null
        // versionName becomes the text "null" through toString.
        val appVersion = try {
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName.toString()
        } catch (t: Throwable) {
            L.e(t.message)
            ""
        }

        // deviceInfo may be null, since getCarrierInfo can return null.
        return TelemetryHeaders(
            appId = appId,
            packageName = packageName,
            appVersion = appVersion,
            sdkVersion = EngageApp.sdkVersion,
            deviceInfo = prefs.getCarrierInfo(context),
            deviceId = engageConfig.getDeviceId(context),
            platformIdentifier = prefs.getPlatformIdentifier(context),
        )
    }
}
