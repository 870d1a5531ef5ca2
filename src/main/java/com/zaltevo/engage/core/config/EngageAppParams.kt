/*
 * Holds the Engage configuration for the process, built by the local config use case and then
 * adjusted by debug overrides for the endpoint and the challenge type. Until initializeLocalConfig
 * runs, getEngageConfig returns null and setCleanupWorkerTimeInterval changes nothing. It also
 * keeps a map of extra metadata, which ignores writes while the remote config scheduler reports
 * that the SDK is remotely disabled. Finally, it hands out a device id that is saved the first
 * time one is missing.
 */
package com.zaltevo.engage.core.config

import android.content.Context
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.domain.usecase.EngageConfigUseCase
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.util.DeviceIdProvider
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Declared as a Koin single, so every caller that resolves it shares the same config and metadata
 * map.
 */
@Single
class EngageAppParams : IEngageConfig, KoinComponent {
    private var config: EngageConfig? = null
    private val localConfigUseCase: EngageConfigUseCase by inject()
    private val systemConfig: RemoteConfigWorkScheduler by inject()

    private val extraMetadataMap = hashMapOf<String, Any>()

    override fun initializeLocalConfig(context: Context): EngageConfig {

        // Initializing again only logs a warning: the config is rebuilt and the debug overrides
        // are applied again.
        if (config != null) {
            L.w("Engage has already been initialized but now being initialized again.")
        }

        config = localConfigUseCase.execute(
            EngageConfigUseCase.EngageConfigParams(context.applicationContext)
        )

        // The debug overrides are read with the Context held by Koin, not with the context passed
        // in.
        val koinContext = getKoin().get<Context>()
        // A blank debug endpoint means no override, so the endpoint from the use case is kept.
        if (EngageDebugUtil.getEndpoint(koinContext).isNotBlank()) {
            config!!.endpoint = EngageDebugUtil.getEndpoint(koinContext)
        }

        // A null verification type leaves the use case's challenge type unchanged.
        EngageDebugUtil.getVerificationType(koinContext)?.let {
            config!!.challengeType = it
        }

        return config!!
    }

    override fun getEngageConfig(): EngageConfig? {
        return config
    }

    /**
     * Returns its argument even when config is still null and nothing was stored.
     */
    override fun setCleanupWorkerTimeInterval(timeInMin: Int): Int {
        config?.cleanupInterval = timeInMin
        return timeInMin
    }

    override fun setExtraMetadata(key: String, value: Any) {
        // While remotely disabled, the new value is dropped, but any entries stored earlier remain
        // readable.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }
        extraMetadataMap[key] = value
    }
    override fun getExtraMetadata(key: String): Any? {
        return extraMetadataMap[key]
    }
    private val prefs: Preferences by inject()
    override fun getDeviceId(context: Context): String? {
        // The device id is kept in the Engage shared preferences storage
        val existingId = context.applicationContext.applicationContext
            .getSharedPreferences("cyd_storage", Context.MODE_PRIVATE)
            .getString("engage_device_id", null)
        // On a miss, a new id is generated and saved through Preferences before it is returned,
        // and a stored id is returned as it is.
        return if (existingId == null) {
            val newId = DeviceIdProvider.getDeviceId(context)
            prefs.saveDeviceId(context.applicationContext, newId)
            newId
        } else {
            existingId
        }
    }
}
