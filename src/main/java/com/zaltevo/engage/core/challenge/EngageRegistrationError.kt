/*
 * Reasons passed to EngageRegistrationHandler.onRegistrationFailure when a registration fails.
 */
package com.zaltevo.engage.core.challenge

enum class EngageRegistrationError {
    INTERNAL_ERROR,
    INVALID_CODE,
    INVALID_NUMBER,
    RATE_LIMITED,
    RESTRICTED,
    TIMEOUT,
    UNKNOWN
}
