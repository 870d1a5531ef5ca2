package com.zaltevo.engage.core.challenge

/**
 * One registration challenge type: startChallenge asks the server for a challenge for the number,
 * endWithCode completes it with the code the user (or the push) supplied.
 */
interface IChallenge {
    fun startChallenge(forNumber: String, registrationHandler: EngageRegistrationHandler)

    fun endWithCode(code: String)

    fun canAutoCompleteChallenge(): Boolean
}
