package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences

/**
 * Handles all logic for verifying phone numbers via PIN
 */
internal class PinChallengeImpl(
    context: Context,
    iEngageConfig: IEngageConfig,
    iChallengeNetwork: IChallengeNetwork,
    iPreferences: IPreferences,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase
) : ChallengeImpl(context, iEngageConfig, iChallengeNetwork, iPreferences, isPhoneVerifiedUseCase) {

    override fun startChallenge(forNumber: String, responseHandler: ChallengeResponseHandler) {
        // Only the first call builds a handler; later calls reuse it and drop their
        // responseHandler, even if another challenge type set it.
        if (handler == null) {
            handler = PinChallengeHandler(
                responseHandler,
                iEngageConfig,
                iChallengeNetwork,
                iPreferences,
                isPhoneVerifiedUseCase
            )
        }
        // Passes the application context, unlike Push, which passes the context as given.
        handler!!.startChallenge(context.applicationContext, forNumber)
    }

    override fun endWithCode(code: String) {
        // This is a no-op for PIN.
    }

}
