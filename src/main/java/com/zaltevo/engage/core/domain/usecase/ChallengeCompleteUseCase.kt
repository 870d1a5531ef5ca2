/*
 * Finishes a registration by handing the challenge code to
 * IRegistrationManager.completeRegistration; a null code is logged as an error and dropped, so the
 * manager is never called with null.
 */
package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.challenge.IRegistrationManager
import com.zaltevo.engage.core.util.log.L

class ChallengeCompleteUseCase(private val reg: IRegistrationManager) : SyncUseCase<ChallengeCompleteUseCase.ChallengeCompleteParams, Unit>() {
    override fun execute(params: ChallengeCompleteParams) {
        val code = params.code
        if (code == null) {
            L.e("Can't finish registration due to null code")
            return
        }
        reg.completeRegistration(code)
    }

    class ChallengeCompleteParams(val code: String?)
}
