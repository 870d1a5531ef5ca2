/*
 * A registration challenge whose init request carries only the parsed phone number and the app id,
 * with the device key, token type, device id and carrier fields left null. At run time it checks
 * whether a particular broadcast receiver class can be loaded. That one check sets the request's
 * waitForSearch flag and also decides whether the challenge can complete on its own.
 * RegistrationChallenge supplies the network calls, callbacks and event queue, and it calls these
 * overrides.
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

@Suppress("LongParameterList") // required for DI
internal class BinarySmsChallenge constructor(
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

    override fun getChallengeType(): ChallengeType = ChallengeType.BINARY_SMS

    /**
     * Called from initiateRegistration, which runs only after startChallenge has stored a parsed
     * phoneNumber, so the non-null assertion holds on that path. waitForSearch is true only when
     * the receiver class is present.
     */
    override fun buildChallengePayload(appId: String): ChallengeRequest {
        return ChallengeRequest(
            phoneNumber = phoneNumber!!,
            appId = appId,
            deviceKey = null,
            tokenType = null,
            deviceId = null,
            carrierInfo = null,
            waitForSearch = hasReceiverForSearchText(),
        )
    }

    override fun canAutoCompleteChallenge(): Boolean {
        return hasReceiverForSearchText()
    }

    /**
     * Maps the base class's step numbers to binary SMS events: 1 and 2 are init success and
     * failure, 3 and 4 are verify success and failure, and 5 is verify started. Any other number
     * gives UnknownEvent.
     */
    override fun eventForStep(step: Int): Event {
        return when (step) {
            1 -> Event.ChallengeInitEvent.BinarySmsSuccess()
            2 -> Event.ChallengeInitEvent.BinarySmsFailed()
            3 -> Event.ChallengeVerifyEvent.BinarySmsSuccess()
            4 -> Event.ChallengeVerifyEvent.BinarySmsFailed()
            5 -> Event.ChallengeVerifyEvent.BinarySmsStarted()
            else -> Event.UnknownEvent()
        }
    }

    private fun hasReceiverForSearchText(): Boolean {
        return try {
            // Class.forName throws when the class cannot be found, and any exception is treated as
            // the class being absent, so the answer is false instead of a crash.
            Class.forName("com.zaltevo.engage.tmobile.BinarySMSBroadcastReceiver")
            true
        } catch (e: Exception) {
            false
        }
    }
}
