/*
 * Forwards every telemetry call to one TelemetryHost; the shorter stashEvent overloads fill in a
 * null message and wrap their arguments in a TelemetryEvent.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context
import com.zaltevo.engage.core.di.ServiceLocator

class AnalyticsManager : IAnalyticsManager {

    /**
     * Built on first use from ServiceLocator, so the locator's database, preferences and network
     * pieces must be ready before the first analytics call, and all later calls share this one
     * host.
     */
    private val telemetryHost by lazy {
        TelemetryHost(
            db = ServiceLocator.database,
            prefs = ServiceLocator.preferences,
            analyticsNetworkRepo = ServiceLocator.analyticsNetworkRepo,
            uploadImmediateTelemetryEventsUseCase = ServiceLocator.uploadTelemetryEventsUseCase
        )
    }

    override fun stashEvent(tid: String, ctid: String, event: Event) =
        stashEvent(tid, ctid, event, null)

    override fun stashEvent(tid: String, ctid: String, event: Event, message: String?) =
        stashEvent(TelemetryEvent(tid, ctid, event, message))

    override fun stashEvent(event: TelemetryEvent) =
        telemetryHost.stashTelemetryEvent(event)

    override fun storeStashedEvents() = telemetryHost.storeStashedTelemetryEvents()

    override fun stashImmediateEvent(event: TelemetryEvent) =
        telemetryHost.stashImmediateTelemetryEvent(event)

    override fun uploadImmediateEvents(context: Context) =
        telemetryHost.uploadImmediateTelemetryEvents(context)

    override fun uploadOpenEvent(context: Context, events: List<TelemetryEvent>) =
        telemetryHost.uploadOpenEvent(context, events)
}
