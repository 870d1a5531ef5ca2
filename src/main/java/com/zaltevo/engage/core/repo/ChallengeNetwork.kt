package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.challenge.ChallengeInitResponse
import com.zaltevo.engage.core.challenge.ChallengeResponse
import com.zaltevo.engage.core.network.challenge.ChallengeRequest

/**
 * verifyChallenge sends the code of a challenge of the given type with its challenge key.
 * initiateChallenge starts a challenge with the given ChallengeRequest.
 */
interface ChallengeNetwork {
    fun verifyChallenge(
        context: Context,
        challengeType: ChallengeType,
        code: String,
        challengeKey: String?,
    ): ChallengeResponse?

    fun initiateChallenge(
        context: Context,
        challengeType: ChallengeType,
        challengeRequest: ChallengeRequest,
    ): ChallengeInitResponse?
}
