/*
 * Public contract of the SDK instance that EngageBuilder exposes as appInstance, covering the
 * clean worker interval, the enable switch, registration, unregistration, number changes, push
 * payload handling, permission changes and custom token refresh. Registration, unregistration and
 * number changes report through the handler objects passed in.
 */
package com.zaltevo.engage.core

import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.util.exception.EngageParameterException

interface IEngageApp {
    /**
     * Java callers see getCleanWorkerInterval declared as throwing EngageParameterException.
     */
    @Throws(EngageParameterException::class)
    fun getCleanWorkerInterval(): Int
    fun setCleanWorkerInterval(timeInMin: Int)
    fun setEnabled(isEnabled: Boolean)
    fun register(number: String, registrationHandler: EngageRegistrationHandler)
    fun finishRegistration(code: String?)
    fun unregister(number: String, handler: EngageUnregistrationHandler)
    fun changeNumber(
        fromOldNumber: String,
        toNewNumber: String,
        handler: EngageNumberChangeHandler
    )

    fun handlePushMessage(pushMessageData: Map<String, String>)
    fun onPermissionChanged()
    fun onCustomTokenRefreshed(token: String)
}
