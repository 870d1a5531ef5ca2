/*
 * Builds the PIN variant of a phone-number challenge on BaseChallengeHandler. Its init payload
 * carries the most fields of these handlers: besides number and app id it has the push token,
 * token type, device identifier and carrier metadata, read from the injected config and token
 * repo. It always reports that it can auto-complete, so getManager routes it through the queued
 * auto manager.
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
import com.zaltevo.engage.core.util.log.L

import org.json.JSONObject

internal class PinChallengeHandler(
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
    override fun getChallengeType(): ChallengeType = ChallengeType.PIN

    override fun getInitPayload(appId: String): JSONObject {
        // A missing config is only logged, not fatal, and the payload is still built. Because
        // org.json's put with a null value removes the key, tokenType is simply left out in that
        // case.
        val engageConfig = iEngageConfig.getEngageConfig()
        if (engageConfig == null) {
            L.e("Cannot build challenge payload correctly. Engage has not been configured yet")
        }
        // The same null rule applies here: if getFirebaseToken returns null, pushToken is absent
        // from the JSON.
        val firebaseToken = iTokenRepoImpl.getFirebaseToken(appContext)
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("pushToken", firebaseToken)
            .put("tokenType", engageConfig?.tokenType)
            .put(
                "deviceIdentifier",
                iEngageConfig.getDeviceId(appContext.applicationContext)
            )
            .put("carrierInfo", iEngageConfig.getExtraMetadata("carrierInfo"))
    }

    /**
     * Unknown codes map to Event.Custom(-1, -1).
     */
    override fun getEvent(eventType: Int): Event {
        return when (eventType) {
            EVENT_INIT_SUCCESS -> Event.ChallengeInit.PinSuccess()
            EVENT_INIT_FAILED -> Event.ChallengeInit.PinFailed()
            EVENT_VERIFY_SUCCESS -> Event.ChallengeVerify.PinSuccess()
            EVENT_VERIFY_FAILED -> Event.ChallengeVerify.PinFailed()
            EVENT_VERIFY_STARTED -> Event.ChallengeVerify.PinStarted()
            else -> Event.Custom(-1, -1)
        }
    }

    override fun canAutoCompleteChallenge(): Boolean = true
}
