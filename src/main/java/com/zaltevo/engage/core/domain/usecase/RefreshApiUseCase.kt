/*
 * Refreshes the API key on a thread pool when a server header field asks for it, and reports each
 * attempt as telemetry. buildUseCase first checks the header value. It then sends a start event
 * and calls the repository. It finishes by sending either a success event or a failure event
 * chosen by the kind of EngageError caught. Telemetry is uploaded at the end, whether the refresh
 * succeeded or failed with an EngageError.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import androidx.annotation.WorkerThread
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.IApiRefreshRepo
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L
import java.util.UUID

/**
 * Refreshes the api key when the server asks for it through a header field
 */
open class RefreshApiUseCase constructor(
        private val apiRepo: IApiRefreshRepo,
        private val analytics: IAnalyticsManager
    ) : AsyncUseCase<RefreshApiUseCase.Params, Unit>(Globals.THREAD_POOL) {

    @WorkerThread
    override fun buildUseCase(params: Params) {
        // Only the exact string "true" goes on; null, "TRUE" or "false" all return before any
        // telemetry is sent.
        if (params.headerField != "true") {
            L.v("won't refresh api key")
            return
        }
        // The same id is reused for the start event and its outcome event, so both carry one
        // eventId.
        val eventId = UUID.randomUUID().toString()

        L.i("Refreshing api key.")

        analytics.sendEvent(
            TelemetryEvent(
                eventId = eventId,
                parentEventId = null,
                event = Event.RefreshAPIKey.Start()
            )
        )

        // Only EngageError is caught; any other throwable leaves the method before the telemetry
        // upload.
        try {
            apiRepo.refreshApi(params.context.applicationContext)

            L.i("Api key refreshed.")

            analytics.sendEvent(
                TelemetryEvent(
                    eventId = eventId,
                    parentEventId = null,
                    event = Event.RefreshAPIKey.Ok()
                )
            )
        } catch (e: EngageError) {
            when (e) {
                is EngageError.FailedResponse -> {
                    L.e("Failed to refresh api key. Server code: ${e.code}")

                    analytics.sendEvent(
                        TelemetryEvent(
                            eventId = eventId,
                            parentEventId = null,
                            event = Event.RefreshAPIKey.Error(),
                            message = "code: ${e.code}, message: ${e.message}"
                        )
                    )
                }

                is EngageError.OtherError -> {
                    L.e("Unexpected error occurred while refreshing api: " +
                            "${e.code} - ${e.message}")

                    analytics.sendEvent(
                        TelemetryEvent(
                            eventId = eventId,
                            parentEventId = null,
                            event = Event.RefreshAPIKey.Exception(),
                            message = e.message
                        )
                    )
                }
            }
        }

        // Reached after a success or after a handled EngageError.
        analytics.uploadTelemetry(params.context.applicationContext)
    }

    /**
     * Input for buildUseCase; a null headerField counts as no refresh request.
     */
    class Params (
        val context: Context,
        val headerField: String?
    )
}
