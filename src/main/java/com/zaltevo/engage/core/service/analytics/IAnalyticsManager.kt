/*
 * Contract for recording telemetry: Event objects are stashed under a tid and ctid, optionally
 * with a message, or TelemetryEvents are stashed directly; the upload methods take a Context.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context

interface IAnalyticsManager {
    fun stashEvent(tid: String, ctid: String, event: Event)

    fun stashEvent(tid: String, ctid: String, event: Event, message: String?)

    fun stashEvent(event: TelemetryEvent)

    fun storeStashedEvents()

    fun stashImmediateEvent(event: TelemetryEvent)

    fun uploadImmediateEvents(context: Context)

    fun uploadOpenEvent(context: Context, events: List<TelemetryEvent>)
}
