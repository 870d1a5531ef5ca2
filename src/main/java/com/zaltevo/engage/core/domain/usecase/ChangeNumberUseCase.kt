/*
 * Moves a registration from one phone number to another on a background pool thread. buildUseCase
 * checks that a config exists, that the old number is registered and that the new one is not. It
 * then sends a ChangeNumberData request through the registration repo. On a non-null response it
 * replaces the stored registration record and requests a forced token refresh. Each outcome is
 * returned as a ChangeNumberResult, which AsyncUseCase hands to the listener on its post executor.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

internal class ChangeNumberUseCase(private val registrationRepo: IRegistrationStatusRepo,
                                 private val config: IEngageConfig,
                                 private val tokenRefresh: TokenRefreshUseCase)
    : AsyncUseCase<ChangeNumberUseCase.ChangeNumberParams, ChangeNumberUseCase.ChangeNumberResult>(Globals.THREAD_POOL) {
    override fun buildUseCase(params: ChangeNumberParams): ChangeNumberResult {
        if (config.engageConfig == null) {
            L.d("Config is null. Can't change numbers")
            return ChangeNumberResult.ConfigurationNotFound
        }

        val statuses = registrationRepo.getRegistrationStatuses(params.context)
        // If several stored statuses share the old number, the bearer of the first one is sent in
        // the request.
        val oldStatus: RegistrationStatus? = statuses.firstOrNull { it.number == params.oldNumber }

        if (oldStatus == null) {
            L.e("Given old number has not registered. Aborting number change")
            return ChangeNumberResult.OldNumberNotRegistered
        }

        // This also rejects a change to the same number: when oldNumber equals newNumber, the old
        // record itself matches here, so NewNumberAlreadyRegistered is returned before any network
        // call.
        statuses.forEach {
            if (it.number == params.newNumber) {
                L.e("Given new number has already been registered. Aborting number change")
                return ChangeNumberResult.NewNumberAlreadyRegistered
            }
        }

        val newCarrierInfo = config.getExtraMetadata("carrierInfo") as String?
        val body = ChangeNumberData(params.oldNumber, params.newNumber, config.getDeviceId(params.context), oldStatus.bearer, newCarrierInfo)
        val response = try {
            registrationRepo.changeNumber(params.context, body)
        } catch (e: EngageError) {
            L.e(e)
            return ChangeNumberResult.NetworkFailure(e)
        }

        // A null response from the repo is reported as a network failure, and the stored
        // registrations stay untouched.
        if (response == null) {
            L.v("change number result was successful but response is empty")
            return ChangeNumberResult.NetworkFailure(EngageError.OtherError("Null response"))
        }

        // if the change succeeded, delete old registration record and save the new one
        registrationRepo.deleteRegistrationStatus(params.context, params.oldNumber)
        // The new record stores the apiKey from the response and the carrier info that was sent in
        // the request.
        registrationRepo.saveOrUpdateRegistrationStatus(params.context, RegistrationStatus(params.newNumber, response.apiKey, newCarrierInfo))

        // get new token for auth
        tokenRefresh.executeAsync(TokenRefreshUseCase.Params(params.context, forceRefresh = true))

        return ChangeNumberResult.Success
    }

    class ChangeNumberParams(val context: Context,
                 val newNumber: String,
                 val oldNumber: String)

    sealed class ChangeNumberResult {
        object Success : ChangeNumberResult()
        // the failures on the way: a failed request or a missing configuration
        open class InternalError : ChangeNumberResult()
        class NetworkFailure(val error: EngageError) : InternalError()
        object ConfigurationNotFound : InternalError() // never saved engage config
        object OldNumberNotRegistered : ChangeNumberResult()
        object NewNumberAlreadyRegistered : ChangeNumberResult()
        object Unknown : ChangeNumberResult()
    }
}
