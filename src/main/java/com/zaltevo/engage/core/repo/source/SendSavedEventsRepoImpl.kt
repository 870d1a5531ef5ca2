package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.repo.ISendSavedEventsRepo
import com.zaltevo.engage.core.service.analytics.TelemetryEvent

/**
 * Represents the repository implementation for saved telemetry analytics events.
 *
 * @property db interface used to interact with the SDK database
 */
internal class SendSavedEventsRepoImpl(
    private val db: IDatabase
) : ISendSavedEventsRepo {
    /**
     * Events come back as the encoded strings db stores, while saveAnalyticEvents takes
     * TelemetryEvent objects, so db does the encoding.
     */
    override fun getAnalyticEvents(): MutableList<String?> {
        return db.getAllEncodedAnalyticEvents().toMutableList<String?>()
    }

    override fun removeAllAnalyticEvents() {
        db.deleteAllAnalyticEvents()
    }

    override fun saveAnalyticEvents(failedEvents: List<TelemetryEvent>?) {
        db.insertAnalyticEvents(failedEvents.orEmpty())
    }
}
