/*
 * Verifies a number by SMS with a handler private to each instance: startChallenge builds it on
 * the first call and then reuses it, and endWithCode passes the code to it.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.log.L

internal class SMSChallengeImpl(
    context: Context,
    iEngageConfig: IEngageConfig,
    iChallengeNetwork: IChallengeNetwork,
    iPreferences: IPreferences,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase
) : ChallengeImpl(context, iEngageConfig, iChallengeNetwork, iPreferences, isPhoneVerifiedUseCase) {

    /**
     * This field hides the companion's shared handler, so this class never reads or writes the
     * shared slot and is unaffected by other challenge types.
     */
    private var handler: SMSChallengeHandler? = null

    override fun startChallenge(forNumber: String, responseHandler: ChallengeResponseHandler) {
        // Built once per instance; the handler does not take the responseHandler.
        if (handler == null) {
            handler = SMSChallengeHandler(
                context,
                iEngageConfig,
                iChallengeNetwork,
                iPreferences,
                isPhoneVerifiedUseCase,
                ServiceLocator.getTokenRefreshUseCase(),
                ServiceLocator.getRegistrationStatusRepo(),
                ServiceLocator.getAnalytics(),
                ServiceLocator.getTokenRepo()
            )
        }
        // Called without the third argument that BinarySMSChallengeImpl passes as true.
        handler!!.startSMSChallenge(context, forNumber)
    }

    override fun endWithCode(code: String) {
        // Finishing before any startChallenge on this instance only logs, and the code is dropped.
        if (handler != null) {
            handler!!.finishChallenge(context, code)
        } else {
            L.e("Attempting to finish challenge without starting it")
        }
    }

}
