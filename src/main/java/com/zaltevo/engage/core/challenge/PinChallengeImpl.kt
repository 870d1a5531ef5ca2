package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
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
        // Only the first call builds a handler; later calls reuse it, even if another challenge
        // type set it. The handler does not take the responseHandler.
        if (handler == null) {
            handler = PinChallengeHandler(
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
        // Passes the application context, unlike Push, which passes the context as given.
        handler!!.startChallenge(context.applicationContext, forNumber)
    }

    override fun endWithCode(code: String) {
        // This is a no-op for PIN.
    }

}
