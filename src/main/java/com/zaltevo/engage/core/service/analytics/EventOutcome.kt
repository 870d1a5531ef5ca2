package com.zaltevo.engage.core.service.analytics

/**
 * Outcome of deleting a contact during a clean; the event is the one of [Reason.ContactDelete].
 */
enum class EventOutcome(private val contactDelete: Reason.ContactDelete) {
    Ok(Reason.ContactDelete.Ok),
    NoPermission(Reason.ContactDelete.NoPermission),
    NonExistent(Reason.ContactDelete.NonExistent),
    Unknown(Reason.ContactDelete.Unknown);

    fun toEvent(reason: CleanReason?): Event = contactDelete.getTelemetryEvent(reason?.clean)
}
