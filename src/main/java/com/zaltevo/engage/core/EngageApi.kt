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
     * Called with the user's phone number
     *
     * @param number: The user's phone number
     */
    fun register(number: String?)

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
     * Clears all Engage data.
     */
    fun clearData()

    /**
     * Set the User ID that Engage will use to track events
     *
     * @param userId the User ID
     */
    fun setUserId(userId: String)

    /**
     * Set the Phone Number that Engage will use to track events
     *
     * @param number the Phone Number
     */
    fun setPhoneNumber(number: String)

    /**
     * Enable or disable Engage
     *
     * @param enabled Enable or disable
     */
    fun setEnabled(enabled: Boolean)
}
