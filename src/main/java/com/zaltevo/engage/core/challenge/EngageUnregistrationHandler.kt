/*
 * Unregistration callbacks; each one receives the number concerned as a non-null String.
 */
package com.zaltevo.engage.core.challenge

/**
 * Receives the results of [com.zaltevo.engage.core.EngageApp.unregister].
 */
interface EngageUnregistrationHandler {
    fun onUnregistrationSuccess(number: String)

    fun onUnregistrationFailure(number: String, error: EngageUnregistrationError)
}
