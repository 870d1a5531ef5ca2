package com.zaltevo.engage.core.repo.model

/**
 * The request fields that go with every telemetry upload besides the events.
 */
data class TelemetryHeaders(
    val appId: String?,
    val packageName: String,
    val appVersion: String,
    val sdkVersion: String?,
    val deviceInfo: String?,
    val deviceId: String?,
    val platformIdentifier: String?,
)
