/*
 * Two-step challenge exchange with the server. startChallenge sends a raw payload for a
 * ChallengeType, and completeChallenge submits a code with an optional jwt. Both may return null
 * and declare SocketTimeoutException, EngageError and Throwable.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.challenge.ChallengeCompResponse
import com.zaltevo.engage.core.challenge.ChallengeInitResponse
import com.zaltevo.engage.core.domain.model.EngageError
import java.net.SocketTimeoutException

interface IChallengeNetwork {
    @Throws(SocketTimeoutException::class, EngageError::class, Throwable::class)
    fun startChallenge(context: Context, challengeType: ChallengeType, payloadRaw: String): ChallengeInitResponse?
    @Throws(SocketTimeoutException::class, EngageError::class, Throwable::class)
    fun completeChallenge(context: Context, challengeType: ChallengeType, code: String, jwt: String?): ChallengeCompResponse?
}
