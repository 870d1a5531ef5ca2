package com.zaltevo.engage.core.challenge

import org.koin.core.annotation.Single

/**
 * This does not manage any state between challenges
 *
 * Instead this will finish any challenge that calls [onCodeReceived] immediately.
 */
@Single
internal class ImmediateChallenge(
    private val challenge: IChallenge
) : ChallengeUiController {

    /**
     * Every challenge starts at once, even while another is still in progress.
     */
    override fun onChallengeStart(
        number: String,
        handler: EngageRegistrationHandler
    ) {
        challenge.startChallenge(number, handler)
    }

    override fun onCodeReceived(code: String) {
        challenge.endWithCode(code)
    }

    /**
     * There is no queue to advance, so completion needs no work.
     */
    override fun onSuccess() {}

    override fun onFailure() {}

    companion object {
        var instance: ImmediateChallenge? = null
    }
}
