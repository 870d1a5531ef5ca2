package com.zaltevo.engage.core.challenge

/**
 * onSuccess and onFailure are called directly from whichever thread reports the outcome, which may
 * be a background one. It is the [IRegistrationManager] of the Koin line, so a code handed to
 * ChallengeCompleteUseCase reaches the challenge this controller started.
 */
interface ChallengeUiController : IRegistrationManager {
    fun onCodeReceived(code: String)
    fun onChallengeStart(forNumber: String, handler: EngageRegistrationHandler)
    fun onSuccess()
    fun onFailure()

    override fun register(number: String, handler: EngageRegistrationHandler) = onChallengeStart(number, handler)

    override fun completeRegistration(code: String) = onCodeReceived(code)

    override fun onRegistrationSuccess() = onSuccess()

    override fun onRegistrationFailed() = onFailure()

    companion object {
        const val INITIAL_VALUE = 0
    }
}
