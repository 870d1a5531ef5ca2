package com.zaltevo.engage.core.service.analytics

/**
 * Why content is cleaned, as the use cases name it. [clean] is the matching [Reason.Clean], where
 * there is one, for the contact delete events.
 */
enum class CleanReason(val clean: Reason.Clean? = null) {
    Api,
    Push(Reason.Clean.Kill),
    Contacts,
    Exclude,
    Notify,
    Error,
    InvaidTid,
    ManualClean,
    NoANumbers(Reason.Clean.NoANumbers),
    TTL(Reason.Clean.TTL),
    Retry,
    Squash(Reason.Clean.Squash),
    NetworkError(Reason.Clean.NetworkError),
}
