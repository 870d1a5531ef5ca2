/*
 * Outgoing analytics calls, each taking a TelemetryEventRequest and declaring EngageError or
 * JSONException. Only sendEvents takes the API key as an explicit argument, which
 * UploadImmediateTelemetryEventsUseCase reads from preferences.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.service.analytics.TelemetryEventRequest
import org.json.JSONException

interface IAnalyticsNetwork {
    @Throws(EngageError::class, JSONException::class)
    fun sendOpenEvents(context: Context, request: TelemetryEventRequest)

    /**
     * Sends the telemetry events to the endpoint
     */
    @Throws(EngageError::class, JSONException::class)
    fun sendEvents(context: Context, request: TelemetryEventRequest, apiKey: String)
}
