/*
 * Uploads telemetry events that must go out immediately, in batches of at most 100. Nothing is
 * sent when the stored API key is empty, and in that case the events are not cached either. Each
 * batch is sent on its own, so a failure affects only that batch. A failed batch is written to
 * CallStateHandler.db for a later upload, and sending moves on to the next batch.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.CallStateHandler
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.repo.IAnalyticsNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.analytics.TelemetryEventRequest
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L

class UploadImmediateTelemetryEventsUseCase(
    private val analyticsNetworkRepo: IAnalyticsNetwork,
    private val prefs: IPreferences
) :
    AsyncUseCase<UploadImmediateTelemetryEventsUseCase.Params, Unit>(Globals.THREAD_POOL) {

    class Params(val context: Context, val immediateEvents: List<TelemetryEvent>)

    /**
     * Upper bound on events per request; the number of requests is the event count divided by 100,
     * rounded up.
     */
    private val MAX_BATCH_SIZE = 100
    /**
     * Serialises database inserts from this instance when several batches fail on different pool
     * threads.
     */
    private val lock = Object()

    override fun buildUseCase(params: Params) {
        L.d("immediateEvents: ", true)
        params.immediateEvents.forEach {
            L.d(it.encode().toString(), true)
        }

        val apiKey = prefs.getAPIKey(params.context)
        if (apiKey.isEmpty()) return

        if (params.immediateEvents.isNotEmpty()) {
            // chunked needs a positive size, which the emptiness check guarantees. For example,
            // 250 events give chunks of 100, 100 and 50, and 30 events give one chunk of 30.
            val batchSize = MAX_BATCH_SIZE.coerceAtMost(params.immediateEvents.size)

            params.immediateEvents.chunked(batchSize).forEach { events ->
                try {
                    // Events sharing a timestamp are sent only once
                    analyticsNetworkRepo.sendEvents(params.context, TelemetryEventRequest(
                        context = params.context,
                        events = events.distinctBy { it.timestamp },
                        config = ServiceLocator.getEngageConfig(),
                        prefs = prefs
                    ), apiKey)
                    L.d("Tel put ok.")
                } catch (ex: Throwable) {
                    L.e("Tel put failed. Reason: ${ex.message}")
                    saveEventsInDatabase(events)
                }
            }
        }
    }

    private fun saveEventsInDatabase(otherEvents: List<TelemetryEvent>) {
        L.d("Caching events")
        // An EngageInternalException during insert is only logged, so those events are lost.
        synchronized(lock) {
            try {
                CallStateHandler.db.insertAnalyticEvents(otherEvents)
            } catch (e: EngageInternalException) {
                L.e("Couldn't save the events in db. ${e.message}")
            }
        }
    }
}
