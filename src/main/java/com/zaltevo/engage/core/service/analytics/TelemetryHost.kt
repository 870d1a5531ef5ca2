/*
 * Buffers telemetry events in memory and then sends them either to the local database or to the
 * network. Ordinary events wait in one deque until storeStashedTelemetryEvents writes them to the
 * database as a batch. Immediate events wait in a second deque until they are handed to the upload
 * use case as one list. Both deques and every database write share one lock, so stashing, flushing
 * and caching never interleave. Open events skip both buffers: they are sent from a pool thread
 * and cached in the database only when sending throws.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.usecase.UploadImmediateTelemetryEventsUseCase
import com.zaltevo.engage.core.repo.IAnalyticsNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L

import java.util.Deque
import java.util.LinkedList

open class TelemetryHost(
    private val db: IDatabase,
    private val prefs: IPreferences,
    private val analyticsNetworkRepo: IAnalyticsNetwork,
    private val uploadImmediateTelemetryEventsUseCase: UploadImmediateTelemetryEventsUseCase
) {
    /**
     * Events waiting for the next storeStashedTelemetryEvents call, kept in arrival order by
     * addLast.
     */
    private val toBeSavedEvents: Deque<TelemetryEvent> = LinkedList()
    /**
     * Events waiting for the next uploadImmediateTelemetryEvents call, guarded by the same lock as
     * toBeSavedEvents.
     */
    private val immediateEvents: Deque<TelemetryEvent> = LinkedList()
    private val lock = Any()

    fun stashTelemetryEvent(event: TelemetryEvent) {
        synchronized(lock) {
            toBeSavedEvents.addLast(event)
        }
    }

    fun storeStashedTelemetryEvents() {
        synchronized(lock) {
            // toList passes a copy, so the clear below cannot empty the list the database
            // receives. The nested synchronized in saveEventsInDatabase is re-entered by the
            // thread that already holds the lock, so it does not block.
            saveEventsInDatabase(toBeSavedEvents.toList())
            toBeSavedEvents.clear()
        }
    }

    fun stashImmediateTelemetryEvent(event: TelemetryEvent) {
        synchronized(lock) {
            immediateEvents.addLast(event)
        }
    }

    fun uploadImmediateTelemetryEvents(context: Context) {
        synchronized(lock) {
            // The use case runs while the lock is held, so events stashed meanwhile wait and are
            // not lost by the clear that follows.
            uploadImmediateTelemetryEventsUseCase.execute(
                UploadImmediateTelemetryEventsUseCase.Params(
                    context,
                    immediateEvents.toList()
                )
            )
            immediateEvents.clear()
        }
    }

    /**
     * Uploads the open telemetry events on a background thread;
     * if sending fails they are saved in the local database
     *
     * @param events The data package that needs to be uploaded
     */
    fun uploadOpenEvent(context: Context, events: List<TelemetryEvent>) {
        // The caller returns at once and never sees a send failure; the outcome is either a
        // successful send or a database write.
        Globals.THREAD_POOL.execute {
            try {
                analyticsNetworkRepo.sendOpenEvents(
                    context,
                    TelemetryEventRequest(
                        context,
                        events,
                        ServiceLocator.engageConfig,
                        prefs
                    )
                )
            } catch (e: Throwable) {
                // Any Throwable lands here, including one raised while building the request, not
                // only network errors.
                saveEventsInDatabase(events)
            }
        }
    }

    /**
     * Save telemetry events in local database
     */
    private fun saveEventsInDatabase(events: List<TelemetryEvent>) {
        L.d("Caching events")

        synchronized(lock) {
            try {
                db.insertAnalyticEvents(events)
            } catch (e: EngageInternalException) {
                L.e("Couldn't save the events in db. " + e.message)
            }
        }
    }
}
