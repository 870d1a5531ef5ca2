/*
 * Completes a registration challenge from an incoming action push, passing its challenge code to
 * ChallengeCompleteUseCase only when the message declares challenge version "1".
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.util.log.L

internal class PushMessageUseCase(private val challengeCompleteUseCase: ChallengeCompleteUseCase) : SyncUseCase<PushMessageUseCase.PushMessageParams, Unit>() {
    override fun execute(params: PushMessageParams) {
        // Comparing from the literal side also rejects a null version, which is logged like any
        // other unknown one.
        if ("1" != params.pushMessage.challengeVersion) {
            L.e("challenge version is unknown. Cannot complete the challenge. Given version: "
                    + params.pushMessage.challengeVersion)
            return
        }

        L.v("Got challenge finish push. Calling finish challenge")
        challengeCompleteUseCase.execute(ChallengeCompleteUseCase.ChallengeCompleteParams(params.pushMessage.challengeCode))
    }

    internal class PushMessageParams(val context: Context, val pushMessage: PushMessage.ActionMessage)
}
