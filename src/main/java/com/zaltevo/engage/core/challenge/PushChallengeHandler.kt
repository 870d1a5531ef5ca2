/*
 * Builds the push variant of a phone-number challenge on BaseChallengeHandler. Its init payload
 * carries the number, app id, push token and token type, without the device and carrier fields the
 * PIN handler adds. It always reports that it can auto-complete, so registrations made through
 * getManager are queued by the auto manager.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context

import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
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

internal class PushChallengeHandler(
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

    override fun getChallengeType(): ChallengeType = ChallengeType.PUSH

    override fun getInitPayload(appId: String): JSONObject {
        // The config comes from ServiceLocator rather than the injected iEngageConfig. When it is
        // null the error is logged and building continues, and org.json's put drops tokenType
        // because its value is null.
        val engageConfig = ServiceLocator.getEngageConfig().getEngageConfig()
        if (engageConfig == null) {
            L.e("Cannot build challenge payload correctly. Engage has not been configured yet")
        }
        // A null token would likewise leave pushToken out of the payload.
        val firebaseToken = iTokenRepoImpl.getFirebaseToken(appContext)
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("pushToken", firebaseToken)
            .put("tokenType", engageConfig?.tokenType)
    }

    /**
     * Unknown codes map to Event.Custom(-1, -1).
     */
    override fun getEvent(eventType: Int): Event {
        return when (eventType) {
            EVENT_INIT_SUCCESS -> Event.ChallengeInit.PushSuccess()
            EVENT_INIT_FAILED -> Event.ChallengeInit.PushFailed()
            EVENT_VERIFY_SUCCESS -> Event.ChallengeVerify.PushSuccess()
            EVENT_VERIFY_FAILED -> Event.ChallengeVerify.PushFailed()
            EVENT_VERIFY_STARTED -> Event.ChallengeVerify.PushStarted()
            else -> Event.Custom(-1, -1)
        }
    }

    override fun canAutoCompleteChallenge(): Boolean = true
}
