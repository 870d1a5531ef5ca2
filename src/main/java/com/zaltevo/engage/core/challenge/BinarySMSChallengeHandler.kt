/*
 * Builds the binary-SMS variant of a phone-number challenge on top of BaseChallengeHandler, which
 * supplies phoneNumber and the event constants. Whether binary delivery is possible is decided at
 * runtime by probing the classpath for a receiver class. That one answer feeds both the init
 * payload and canAutoCompleteChallenge, so the server request and the choice of registration
 * manager agree.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context

import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.repo.ITokenRepo
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

import org.json.JSONObject

internal class BinarySMSChallengeHandler(
    context: Context,
    iEngageConfig: IEngageConfig,
    iChallengeNetwork: IChallengeNetwork,
    iPreferences: IPreferences,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
    tokenRefreshUseCase: TokenRefreshUseCase,
    iRegistrationRepo: IRegistrationStatusRepo,
    analyticsManager: IAnalyticsManager,
    iTokenRepoImpl: ITokenRepo
) : BaseChallengeHandler(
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
    override fun getChallengeType(): ChallengeType = ChallengeType.BINARY_SMS

    /**
     * The binary flag repeats the classpath probe, so it is false whenever the receiver class is
     * absent from the build.
     */
    override fun getInitPayload(appId: String): JSONObject {
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("binary", canReallyDoBinary())
    }

    /**
     * True only when the receiver class loads, which makes IRegistrationManager.getManager pick
     * the queued auto manager; otherwise the manual manager is used.
     */
    override fun canAutoCompleteChallenge(): Boolean {
        return canReallyDoBinary()
    }

    /**
     * Reflection runs again on every call, with nothing cached; a ClassNotFoundException is caught
     * as an Exception and becomes false.
     */
    private fun canReallyDoBinary(): Boolean {
        return try {
            Class.forName("com.zaltevo.engage.tmobile.BinarySMSBroadcastReceiver")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Unknown event codes fall through to Event.Custom(-1, -1) rather than throwing.
     */
    override fun getEvent(eventType: Int): Event {
        return when (eventType) {
            EVENT_INIT_SUCCESS -> Event.ChallengeInit.BinarySmsSuccess()
            EVENT_INIT_FAILED -> Event.ChallengeInit.BinarySmsFailed()
            EVENT_VERIFY_SUCCESS -> Event.ChallengeVerify.BinarySmsSuccess()
            EVENT_VERIFY_FAILED -> Event.ChallengeVerify.BinarySmsFailed()
            EVENT_VERIFY_STARTED -> Event.ChallengeVerify.BinarySmsStarted()
            else -> Event.Custom(-1, -1)
        }
    }
}
