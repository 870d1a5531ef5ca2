/*
 * Supplies the SMS-specific parts of a challenge flow run by BaseChallengeHandler: the SMS
 * challenge type, the JSON body that starts a challenge, the analytics event for each event code,
 * and a fixed refusal to auto-complete. Every dependency goes to the base class unchanged except
 * the context.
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

internal class SMSChallengeHandler(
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
    override fun getChallengeType(): ChallengeType = ChallengeType.SMS

    override fun getInitPayload(appId: String): JSONObject {
        // Builds the init body from the phoneNumber value and the given appId, with binary always
        // set to false.
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("binary", false)
    }

    override fun getEvent(eventType: Int): Event {
        // Each known event code maps to its SMS init or verify analytics event.
        return when (eventType) {
            EVENT_INIT_SUCCESS -> Event.ChallengeInit.SmsSuccess()
            EVENT_INIT_FAILED -> Event.ChallengeInit.SmsFailed()
            EVENT_VERIFY_SUCCESS -> Event.ChallengeVerify.SmsSuccess()
            EVENT_VERIFY_FAILED -> Event.ChallengeVerify.SmsFailed()
            EVENT_VERIFY_STARTED -> Event.ChallengeVerify.SmsStarted()
            else -> Event.Custom(-1, -1) // unknown event types fall back to a placeholder custom event
        }
    }

    override fun canAutoCompleteChallenge(): Boolean {
        return false
    }
}
