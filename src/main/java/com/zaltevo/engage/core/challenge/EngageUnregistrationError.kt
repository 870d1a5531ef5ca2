/*
 * Reasons passed to EngageUnregistrationHandler.onUnregistrationFailure when an unregistration
 * fails.
 */
package com.zaltevo.engage.core.challenge

enum class EngageUnregistrationError {
    INTERNAL_ERROR,
    NETWORK_FAILURE,
    NOT_REGISTERED,
    RESTRICTED,
    TIMEOUT,
    UNKNOWN
}
