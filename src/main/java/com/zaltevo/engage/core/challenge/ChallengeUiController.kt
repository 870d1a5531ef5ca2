package com.zaltevo.engage.core.challenge

/**
 * onSuccess and onFailure are called directly from whichever thread reports the outcome, which may
 * be a background one.
 */
interface ChallengeUiController {
    fun showPrompt(prompt: String)
    fun onChallengeStart(forNumber: String, handler: EngageRegistrationHandler)
    fun onSuccess()
    fun onFailure()
    companion object {
        const val INITIAL_VALUE = 0
    }
}
