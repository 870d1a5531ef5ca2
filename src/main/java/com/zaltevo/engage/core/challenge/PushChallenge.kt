/*
 * Supplies the push-specific parts of a registration challenge to the RegistrationChallenge base
 * class: the PUSH challenge type, a request payload with the phone number, app id, device id and
 * configured token type, and push analytics events chosen by step number. It also reports that the
 * challenge may be auto-completed, while SmsChallenge reports that it may not.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.network.challenge.ChallengeRequest
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.DeviceIdProvider
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.get

/**
 * Only the application context of the given context is handed to the base class; every other
 * dependency is passed through unchanged.
 */
internal class PushChallenge(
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
    override fun getChallengeType(): ChallengeType = ChallengeType.PUSH

    override fun buildChallengePayload(appId: String): ChallengeRequest {
        // EngageAppParams is resolved from Koin, and its getEngageConfig returns null until
        // initializeLocalConfig has run.
        val engageConfig = get<EngageAppParams>().getEngageConfig()
        // A missing config is only logged and the request is still built, without a tokenType.
        engageConfig ?: L.e(
            "Cannot build challenge payload correctly. " +
                "Engage has not been configured yet"
        )

        // DeviceIdProvider is called directly rather than EngageAppParams.getDeviceId, so no
        // stored id is read or saved here.
        val deviceId = DeviceIdProvider.getDeviceId(context)
        // Throws NullPointerException if phoneNumber is still null, and the three trailing nulls
        // fill the remaining ChallengeRequest parameters by position.
        return ChallengeRequest(
            phoneNumber = phoneNumber!!,
            appId = appId,
            deviceId = deviceId,
            tokenType = engageConfig?.tokenType,
            null,
            null,
            null
        )
    }

    /**
     * Maps a step number to a push analytics event, for example step 3 gives
     * ChallengeVerifyEvent.PushSuccess, while 0, 6 or any other value outside 1 to 5 gives
     * UnknownEvent.
     */
    override fun eventForStep(step: Int): Event = when (step) {
        1 -> Event.ChallengeInitEvent.PushSuccess()
        2 -> Event.ChallengeInitEvent.PushFailed()
        3 -> Event.ChallengeVerifyEvent.PushSuccess()
        4 -> Event.ChallengeVerifyEvent.PushFailed()
        5 -> Event.ChallengeVerifyEvent.PushStarted()
        else -> Event.UnknownEvent()
    }

    /**
     * A constant true, in contrast to SmsChallenge, which returns false.
     */
    override fun canAutoCompleteChallenge(): Boolean {
        return true
    }
}
