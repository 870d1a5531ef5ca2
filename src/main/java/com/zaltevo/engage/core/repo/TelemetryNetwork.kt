/*
 * Declares two ways to send a list of telemetry events with their headers; TelemetryRepositoryImpl
 * uses sendTelemetryBatch for sendEvents and sendTelemetry for retries and saves.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.repo.model.TelemetryHeaders
import com.zaltevo.engage.core.service.analytics.TelemetryEvent

interface TelemetryNetwork {
    fun sendTelemetry(
        context: Context,
        allEvents: List<TelemetryEvent>,
        headers: TelemetryHeaders,
    )

    fun sendTelemetryBatch(
        context: Context,
        allEvents: List<TelemetryEvent>,
        headers: TelemetryHeaders,
    )
}
