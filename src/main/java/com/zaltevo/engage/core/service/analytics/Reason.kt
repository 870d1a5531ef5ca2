/*
 * Groups enums that describe why an action ended and maps them to telemetry Event objects; each
 * mapping creates a new Event on every call.
 */
package com.zaltevo.engage.core.service.analytics

sealed class Reason {
    /**
     * This class defines no Event mapping for these values.
     */
    enum class PhoneRingingStopped {
        Unknown, CallAnswered, CallIgnored,
    }

    enum class Clean {
        None,
        Kill,
        RingStop,
        Squash,
        NoOverlayPermissions,
        TemplateError,
        NetworkError,
        CallEnded,
        TTL,
        NoANumbers;

        /**
         * A getter, so each read builds a fresh Event; NetworkError maps into the Exception
         * category rather than Clean, and NoOverlayPermissions maps to OkNoPreReqs.
         */
        val telemetryEvent: Event
            get() = when (this) {
                None -> Event.Clean.OkUnknownReason()
                Kill -> Event.Clean.OkKillCvid()
                RingStop -> Event.Clean.OkRingStop()
                Squash -> Event.Clean.OkSquash()
                NoOverlayPermissions -> Event.Clean.OkNoPreReqs()
                TemplateError -> Event.Clean.BadBundle()
                NetworkError -> Event.Exception.CleanPushNetworkError()
                CallEnded -> Event.Clean.OkCallEnded()
                TTL -> Event.Clean.OkTtl()
                NoANumbers -> Event.Clean.OkNoANumbers()
            }
    }

    enum class ContactDelete {
        Ok, NoPermission, NonExistent, Unknown;

        /**
         * Picks the event by clean reason first, then by this delete outcome, and only RingStop,
         * TTL, Kill and CallEnded have per-outcome events. For example, NonExistent with TTL gives
         * ContactTtlNotDeletedNonexistent, while Ok with Squash or with a null reason gives
         * ContactUnknown.
         */
        fun getTelemetryEvent(reason: Clean?): Event {
            return when (
                reason
            ) {
                Clean.RingStop -> when (this) {
                    Ok -> Event.Clean.ContactRingStopDeletedOk()
                    NoPermission -> Event.Clean.ContactRingStopNotDeletedNoPermission()
                    NonExistent -> Event.Clean.ContactRingStopNotDeletedNonexistent()
                    Unknown -> Event.Clean.ContactRingStopNotDeletedUnknown()
                }
                Clean.TTL -> when (this) {
                    Ok -> Event.Clean.ContactTtlDeletedOk()
                    NoPermission -> Event.Clean.ContactTtlNotDeletedNoPermission()
                    NonExistent -> Event.Clean.ContactTtlNotDeletedNonexistent()
                    Unknown -> Event.Clean.ContactTtlNotDeletedUnknown()
                }
                Clean.Kill -> when (this) {
                    Ok -> Event.Clean.ContactKillDeletedOk()
                    NoPermission -> Event.Clean.ContactKillNotDeletedNoPermission()
                    NonExistent -> Event.Clean.ContactKillNotDeletedNonexistent()
                    Unknown -> Event.Clean.ContactKillNotDeletedUnknown()
                }
                Clean.CallEnded -> when (this) {
                    Ok -> Event.Clean.ContactCallEndedDeletedOk()
                    NoPermission -> Event.Clean.ContactCallEndedNotDeletedNoPermission()
                    NonExistent -> Event.Clean.ContactCallEndedNotDeletedNonexistent()
                    Unknown -> Event.Clean.ContactCallEndedNotDeletedUnknown()
                }
                else -> Event.Clean.ContactUnknown()
            }
        }
    }
}
