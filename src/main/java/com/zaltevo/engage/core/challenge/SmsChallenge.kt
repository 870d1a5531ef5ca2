/*
 * Supplies the SMS-specific parts of a registration challenge to the RegistrationChallenge base
 * class: the SMS challenge type, a minimal request payload, SMS analytics events chosen by step
 * number, and a flag saying that the challenge cannot be auto-completed.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.network.challenge.ChallengeRequest
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.Preferences

/**
 * Takes the same dependencies as PushChallenge and passes the application context of the given
 * context to the base class.
 */
internal class SmsChallenge(
    context: Context,
    iEngageConfig: EngageConfigProvider,
    iChallengeNetwork: ChallengeNetwork,
    iPreferences: Preferences,
    isPhoneVerifiedUseCase: IsRegisteredUseCase,
    tokenRefreshUseCase: TokenRefreshUseCase,
    iRegistrationRepo: RegistrationRepository,
    analyticsManager: IAnalyticsManager,
    iTokenRepoImpl: ConfigRepository
) : RegistrationChallenge(
    context.applicationContext,
    iEngageConfig,
    iChallengeNetwork,
    iPreferences,
    isPhoneVerifiedUseCase,
    tokenRefreshUseCase,
    iRegistrationRepo,
    analyticsManager,
    iTokenRepoImpl
) {
    override fun getChallengeType(): ChallengeType = ChallengeType.SMS

    /**
     * Reads no Engage config, so the payload can be built even before initializeLocalConfig has
     * run.
     */
    override fun buildChallengePayload(appId: String): ChallengeRequest {
        // Throws NullPointerException if phoneNumber has not been set before the payload is built.
        // Only the phone number and app id are sent; unlike the push payload there is no device id
        // or token type, and the last argument is false.
        return ChallengeRequest(
            phoneNumber = phoneNumber!!,
            appId = appId,
            null,
            null,
            null,
            null,
            false
        )
    }

    /**
     * Uses the same step numbering as PushChallenge, for example step 2 gives
     * ChallengeInitEvent.SmsFailed and step 7 gives UnknownEvent.
     */
    override fun eventForStep(step: Int): Event {
        return when (step) {
            1 -> Event.ChallengeInitEvent.SmsSuccess()
            2 -> Event.ChallengeInitEvent.SmsFailed()
            3 -> Event.ChallengeVerifyEvent.SmsSuccess()
            4 -> Event.ChallengeVerifyEvent.SmsFailed()
            5 -> Event.ChallengeVerifyEvent.SmsStarted()
            else -> Event.UnknownEvent()
        }
    }

    /**
     * A constant false, in contrast to the push challenge, which returns true.
     */
    override fun canAutoCompleteChallenge(): Boolean {
        return false
    }
}
