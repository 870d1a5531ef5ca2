/*
 * Defines registration start, code completion and result callbacks; getManager picks the queued
 * auto manager when the challenge can auto-complete, else the pass-through manual manager.
 */
package com.zaltevo.engage.core.challenge

interface IRegistrationManager {

    fun register(number: String, handler: EngageRegistrationHandler)

    fun completeRegistration(code: String)

    fun onRegistrationSuccess()

    fun onRegistrationFailed()

    companion object {
        fun getManager(challenge: IChallenge): IRegistrationManager {
            if (challenge.canAutoCompleteChallenge()) {
                return RegistrationManagerAuto.getInstance(challenge)
            } else {
                return RegistrationManagerManual.getInstance(challenge)
            }
        }
    }
}
