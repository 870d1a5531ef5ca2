/*
 * Answers read-only status queries about registration and enablement by passing the caller's
 * context to the matching use case, preferences store or repository, and reports a fixed SDK
 * version string.
 */
package com.zaltevo.engage.core

import android.content.Context

import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.usecase.IsEngageMessageUseCase
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IPreferences

internal class EngageAppSettingsImpl(
    private val isEngageMessageUC: IsEngageMessageUseCase,
    private val isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
    private val prefs: IPreferences,
    private val registrationStatusRepo: IRegistrationStatusRepo,
) : IEngageAppSettings {
    /**
     * Passes the application context to the use case instead of the context given.
     */
    override fun isPhoneNumberRegistered(context: Context, number: String) =
        isPhoneVerifiedUseCase.execute(IsPhoneVerifiedUseCase.Params(context.applicationContext, number))

    /**
     * Only the numbers are returned, in the repository's order and with any duplicates it holds.
     */
    override fun getRegisteredPhoneNumbers(context: Context) =
        registrationStatusRepo.getRegistrationStatuses(context).map { it.number }

    override fun isEnabled(context: Context) = prefs.getIsEnabled(context)

    override fun isEngageMessage(pushMessageData: Map<String, String>) = isEngageMessageUC.execute(pushMessageData)

    override val sdkVersion: String
        get() = "3.0.5"
}
