package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.challenge.ChallengeInitResponse
import com.zaltevo.engage.core.challenge.ChallengeResponse
import com.zaltevo.engage.core.network.challenge.ChallengeRequest

/**
 * requestChallenge gets a challenge of the given type for a device and validation token.
 * submitChallengeResponse sends the completed ChallengeRequest.
 */
interface ChallengeNetwork {
    fun requestChallenge(
        context: Context,
        challengeType: ChallengeType,
        deviceId: String,
        validationToken: String?,
    ): ChallengeResponse?

    fun submitChallengeResponse(
        context: Context,
        challengeType: ChallengeType,
        challengeResponse: ChallengeRequest,
    ): ChallengeInitResponse?
}
