/*
 * Verifies a number by binary SMS. startChallenge builds an SMSChallengeHandler on first use,
 * keeps it in its own field and also publishes it to the handler slot shared by all ChallengeImpl
 * subclasses. endWithCode reads that shared slot, not the private field, so it finishes whichever
 * handler was published last, and it logs an error if none was.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.log.L

internal class BinarySMSChallengeImpl(
    context: Context,
    iEngageConfig: IEngageConfig,
    iChallengeNetwork: IChallengeNetwork,
    iPreferences: IPreferences,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase
) : ChallengeImpl(context, iEngageConfig, iChallengeNetwork, iPreferences, isPhoneVerifiedUseCase) {

    private var smshandler: SMSChallengeHandler? = null

    override fun startChallenge(forNumber: String, responseHandler: ChallengeResponseHandler) {
        // Created once per instance; the handler does not take the responseHandler.
        if (smshandler == null) {
            smshandler = SMSChallengeHandler(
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
            // Without this assignment, endWithCode would find the shared slot empty and only log.
            handler = smshandler
        }
        // The third argument, true, is the only difference from the call in SMSChallengeImpl.
        smshandler!!.startSMSChallenge(context, forNumber, true)
    }

    override fun endWithCode(code: String) {
        if (handler != null) {
            handler!!.finishChallenge(context, code)
        } else {
            L.e("Attempting to finish challenge without starting it")
        }
    }
}
