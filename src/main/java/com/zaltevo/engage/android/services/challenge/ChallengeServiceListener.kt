/*
 * Callbacks through which ChallengeService reports challenge start, code completion or failure,
 * and SMS send status with milliseconds left.
 */
package com.zaltevo.engage.android.services.challenge

import com.zaltevo.engage.core.challenge.EngageRegistrationError

interface ChallengeServiceListener {
    fun onChallengeInitiationSucceeded()
    fun onChallengeCompletionSucceeded()
    fun onChallengeCompletionFailed(reason: EngageRegistrationError?)
    fun onChallengeCanSendSmsStatusUpdated(canSend: Boolean, timeUntil: Long)
}
