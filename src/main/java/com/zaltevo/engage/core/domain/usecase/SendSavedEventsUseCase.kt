/*
 * Uploads locally stored telemetry once an API key is saved. It reads the stored JSON strings,
 * deserializes them into events, keeps one event per timestamp and sends them in bundles of 50.
 * Bundles whose send throws are collected in failedEvents. After every bundle has been tried, the
 * store is cleared and only the failed events are written back for the next run. The whole read,
 * send and rewrite pass runs under one lock, so two runs on the pool do not interleave.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.repo.ISendSavedEventsRepo
import com.zaltevo.engage.core.repo.IAnalyticsNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.analytics.TelemetryEventRequest
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

class SendSavedEventsUseCase(
    private val prefs: IPreferences,
    private val sendSavedEventsRepo: ISendSavedEventsRepo,
    private val config: IEngageConfig,
    private val analyticsNetworkRepo: IAnalyticsNetwork
) : AsyncUseCase<Context, Unit>(Globals.THREAD_POOL) {

    private val lock = Object()

    /**
     * Filled only by uploadBundleRequest and cleared right after being re-saved, so between runs
     * it is empty.
     */
    var failedEvents: MutableList<TelemetryEvent> = mutableListOf()


    override fun buildUseCase(context: Context) {
        val apiKey = prefs.getAPIKey(context)
        if (apiKey.isNotEmpty()){

            var events= listOf<TelemetryEvent>()


            synchronized(lock) {
                var masterEvents=mutableListOf<TelemetryEvent>()
                val stringEvents=sendSavedEventsRepo.getAnalyticEvents().orEmpty().filterNotNull()

                // Deserialize events
                for (event in stringEvents) {
                    masterEvents.add(TelemetryEvent.fromJsonBody(event))
                }

                //Filter out by timestamp
                events=masterEvents.distinctBy { it.timestamp }


                // chunked splits 120 events into bundles of 50, 50 and 20.
                val bundles = events.chunked(NUMBER_OF_EVENTS)
                // Split into bundles of NUMBER_OF_EVENTS
                for (chunkedEvents in bundles) {
                    uploadBundleRequest(chunkedEvents, context, apiKey)
                }

                sendSavedEventsRepo.removeAllAnalyticEvents()
                if (failedEvents.isNotEmpty()) {
                    sendSavedEventsRepo.saveAnalyticEvents(failedEvents)
                    failedEvents.clear()

                }
            }
        }

    }

    private fun uploadBundleRequest(chunkedEvents: List<TelemetryEvent>, ctx: Context, apiKey: String) {
        try {
            analyticsNetworkRepo.sendEvents(ctx, TelemetryEventRequest(ctx, chunkedEvents, config ,prefs), apiKey)
            L.d("Tel put ok.")
        } catch (e: Throwable) {

            failedEvents.addAll(chunkedEvents)
            L.e("Tel put failed. Reason: ${e.message}")
        }
    }



    companion object {
        private const val  NUMBER_OF_EVENTS = 50
    }
}
