/*
 * Reasons passed to EngageNumberChangeHandler.onNumberChangeFailure when a number change fails.
 */
package com.zaltevo.engage.core.challenge

enum class EngageNumberChangeError {
    INTERNAL_ERROR,
    NEW_NUMBER_ALREADY_REGISTERED,
    OLD_NUMBER_NOT_REGISTERED,
    RESTRICTED,
    TIMEOUT,
    UNKNOWN
}
