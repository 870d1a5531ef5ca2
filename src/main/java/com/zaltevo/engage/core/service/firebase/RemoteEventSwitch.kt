package com.zaltevo.engage.core.service.firebase

/**
 * A per-event telemetry switch: true when the remote config flag [key] is on.
 */
internal open class RemoteEventSwitch(
    private val config: RemoteTelemetryConfig,
    private val key: String
) : () -> Boolean {
    override fun invoke(): Boolean = config.remoteConfigManager.isFeatureEnabled(key)
}
