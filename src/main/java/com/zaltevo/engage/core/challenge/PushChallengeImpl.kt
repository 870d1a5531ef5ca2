package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences

internal class PushChallengeImpl(
    context: Context,
    iEngageConfig: IEngageConfig,
    iChallengeNetwork: IChallengeNetwork,
    iPreferences: IPreferences,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase
) : ChallengeImpl(context, iEngageConfig, iChallengeNetwork, iPreferences, isPhoneVerifiedUseCase) {

    override fun startChallenge(forNumber: String, responseHandler: ChallengeResponseHandler) {
        // The shared handler is built only if empty; an existing one, from any challenge type, is
        // reused. The handler does not take the responseHandler.
        if (handler == null) {
            handler = PushChallengeHandler(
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
        // The stored context is passed as given, not its application context.
        handler!!.startChallenge(context, forNumber)
    }

    override fun endWithCode(code: String) {
        // This is a no-op for Push.
    }

}
