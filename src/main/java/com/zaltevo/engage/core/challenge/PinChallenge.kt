/*
 * A registration challenge whose init request describes the device along with the phone number:
 * the device key, the token type from the configuration, the device id and carrier metadata. It
 * always reports that it can complete on its own, and it maps step numbers to PIN events. The
 * request flow, callbacks and event queue come from RegistrationChallenge.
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
import com.zaltevo.engage.core.util.log.L

@Suppress("LongParameterList") // required for DI
internal class PinChallenge constructor(
    context: Context,
    iEngageConfig: EngageConfigProvider,
    iChallengeNetwork: ChallengeNetwork,
    iPreferences: Preferences,
    isPhoneVerifiedUseCase: IsRegisteredUseCase,
    tokenRefreshUseCase: TokenRefreshUseCase,
    iRegistrationRepo: RegistrationRepository,
    analyticsManager: IAnalyticsManager,
    iTokenRepoImpl: ConfigRepository,
) : RegistrationChallenge(
    context.applicationContext,
    iEngageConfig,
    iChallengeNetwork,
    iPreferences,
    isPhoneVerifiedUseCase,
    tokenRefreshUseCase,
    iRegistrationRepo,
    analyticsManager,
    iTokenRepoImpl,
) {

    override fun getChallengeType(): ChallengeType = ChallengeType.PIN

    /**
     * Called from initiateRegistration only after appId was read from the configuration, so on
     * that path config was non-null at that read. phoneNumber was set by startChallenge before the
     * executor task began.
     */
    override fun buildChallengePayload(appId: String): ChallengeRequest {
        val config = engageConfig.engageConfig
        // A missing configuration is only logged here and does not stop the request from being
        // built.
        if (config == null) {
            L.e("Cannot build challenge payload correctly. Engage has not been configured yet")
        }
        // Without a config tokenType is left out. toString on a null value yields the text "null",
        // so carrierInfo is never Kotlin null here.
        return ChallengeRequest(
            phoneNumber = phoneNumber!!,
            appId = appId,
            deviceKey = ChallengeQueue.resolveDeviceKey(context),
            tokenType = config?.tokenType,
            deviceId = engageConfig.getDeviceId(context.applicationContext),
            carrierInfo = engageConfig.getExtraMetadata("carrierInfo")
                .toString(),
            waitForSearch = null,
        )
    }

    /**
     * Uses the same step numbering as the base class: 1 is init succeeded, 2 init failed, 3 verify
     * succeeded, 4 verify failed and 5 verify started. Other numbers fall through to UnknownEvent.
     */
    override fun eventForStep(step: Int): Event {
        return when (step) {
            1 -> Event.ChallengeInitEvent.PinSuccess()
            2 -> Event.ChallengeInitEvent.PinFailed()
            3 -> Event.ChallengeVerifyEvent.PinSuccess()
            4 -> Event.ChallengeVerifyEvent.PinFailed()
            5 -> Event.ChallengeVerifyEvent.PinStarted()
            else -> Event.UnknownEvent()
        }
    }

    /**
     * Unconditionally true, unlike the binary SMS variant, which depends on its receiver class
     * being present.
     */
    override fun canAutoCompleteChallenge(): Boolean = true
}
