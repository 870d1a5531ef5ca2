/*
 * Saves telemetry events, reads them back as nullable strings, and clears all of them.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.service.analytics.TelemetryEvent

interface ISendSavedEventsRepo {
    fun getAnalyticEvents(): MutableList<String?>?

    fun saveAnalyticEvents(events: List<TelemetryEvent>?)

    fun removeAllAnalyticEvents()
}
