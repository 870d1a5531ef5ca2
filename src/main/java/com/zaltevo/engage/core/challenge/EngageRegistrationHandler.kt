/*
 * Registration callbacks; only initialization success and registration failure may receive a null
 * number.
 */
package com.zaltevo.engage.core.challenge

/**
 * Receives the results of [com.zaltevo.engage.core.EngageApp.register].
 */
interface EngageRegistrationHandler {
    fun onInitializationSuccess(userNumber: String?)

    fun onRegistrationSuccess(userNumber: String)

    fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError)
}
