package com.zaltevo.engage.core

import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler

/*
 * interface for implementation for the Engage SDK API
 */

internal interface EngageApi {
    /**
     * initialize engage
     */
    fun initialize()

    /**
     *
     * @param [pushMessageData] The push message data map
     */
    fun handlePushMessage(pushMessageData: Map<String, String>)

    /**
     * Finishes the registration in progress with the code the user received
     *
     * @param code: The challenge code
     */
    fun finishRegistration(code: String?)

    /**
     * Called with a phone number that was passed in from app code
     *
     * @param number The phone number for registration
     * @param handler A callback to handle the registration status
     */
    fun registerWithHandler(
        number: String,
        handler: EngageRegistrationHandler
    )

    /**
     * Called to unregister with a phone number that was passed in from app code
     *
     * @param number The phone number to unregistr
     * @param handler A callback to handler the de-registration status
     */
    fun unregisterWithHandler(
        number: String,
        handler: EngageUnregistrationHandler
    )

    /**
     * Change the registered number
     *
     * @param oldNumber The old phone number
     * @param newNumber The number to change to
     * @param completionHandler The status of the number change operation
     */
    fun changeNumber(
        oldNumber: String,
        newNumber: String,
        completionHandler: EngageNumberChangeHandler
    )

    /**
     * Checks the platform's commands when a number is registered.
     */
    fun checkCommands()

    /**
     * Cleans the Engage contact of the given number
     *
     * @param number the number
     */
    fun cleanContact(number: String)

    /**
     * Refreshes the custom token and cleans with it
     *
     * @param token the new token
     */
    fun refreshCustomToken(token: String)

    /**
     * Enable or disable Engage
     *
     * @param enabled Enable or disable
     */
    fun setEnabled(enabled: Boolean)
}
