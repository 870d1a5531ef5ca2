/*
 * Forwards each registration and code straight to the challenge with no queueing, so the success
 * and failure callbacks have nothing to do.
 */
package com.zaltevo.engage.core.challenge

class RegistrationManagerManual(private val challenge: IChallenge) : IRegistrationManager {

    override fun register(number: String, handler: EngageRegistrationHandler) {
        challenge.startChallenge(number, handler)
    }

    override fun completeRegistration(code: String) {
        challenge.endWithCode(code)
    }

    override fun onRegistrationSuccess() {
        //Do nothing
    }

    override fun onRegistrationFailed() {
        //Do nothing
    }

    companion object {
        private var inst: RegistrationManagerManual? = null

        /**
         * Created once: the challenge from the first call is kept, and later ones are ignored.
         */
        fun getInstance(challenge: IChallenge): RegistrationManagerManual {
            if (inst == null) {
                inst = RegistrationManagerManual(challenge)
            }
            return inst!!
        }
    }
}
