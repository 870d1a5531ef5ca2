/*
 * Unregisters one stored phone number and returns the outcome as an UnregisterResult. Work runs on
 * Globals.THREAD_POOL through AsyncUseCase. buildUseCase looks the number up among the locally
 * stored registration statuses and returns NotRegistered without any network call if it is absent.
 * Otherwise unregisterNumber sends the unregister request, deletes the local row and then repoints
 * the saved API key at a remaining registration. The remote call comes before the local delete, so
 * a failed request leaves the stored status in place for a later attempt.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

class UnregisterUseCase internal constructor(
    private val registrationRepo: IRegistrationStatusRepo,
    private val config: IEngageConfig,
    private val prefs: IPreferences
) : AsyncUseCase<UnregisterUseCase.UnregisterParams, UnregisterUseCase.UnregisterResult>(Globals.THREAD_POOL) {

    class UnregisterParams(val context: Context, val number: String)

    /**
     * Every variant carries the number it concerns, so callers can match a result to its request
     * without keeping the params.
     */
    sealed class UnregisterResult(val number: String) {
        class Success(number: String): UnregisterResult(number)
        class Timeout(number: String): UnregisterResult(number)
        class InternalError(number: String): UnregisterResult(number)
        class NetworkFailure(number: String): UnregisterResult(number)
        class NotRegistered(number: String): UnregisterResult(number)
        class Unknown(number: String): UnregisterResult(number)
    }

    override fun buildUseCase(params: UnregisterParams): UnregisterResult {
        val statuses = registrationRepo.getRegistrationStatuses(params.context)

        // Matching is exact string equality; if several statuses share the number, only the first
        // one in repository order is unregistered.
        val statusToBeDeleted = statuses.firstOrNull {
            it.number == params.number
        }

        return if (statusToBeDeleted == null) {
            L.d("Won't unregister number because it was not registered")
            registrationRepo.printDatabaseInfo(params.context)
            return UnregisterResult.NotRegistered(params.number)
        } else {
            unregisterNumber(params.context, statusToBeDeleted)
        }
    }

    private fun unregisterNumber(
        context: Context,
        statusToBeDeleted: RegistrationStatus
    ): UnregisterResult {
        L.v("Started unregistering the number")

        // Only EngageError is caught here; any other Throwable from the repo or config propagates
        // to the caller of buildUseCase.
        return try {
            val deviceId = config.getDeviceId(context)

            L.v("Unregister request")
            registrationRepo.unregisterNumber(context, statusToBeDeleted, deviceId)

            L.v("Deleting registration from database.")
            registrationRepo.deleteRegistrationStatus(context, statusToBeDeleted.number)
            L.v("Deleted")
            registrationRepo.printDatabaseInfo(context)

            // Runs after the delete, so the deleted number's bearer can no longer be chosen as the
            // active API key.
            saveApiKeyOfARegisteredNumber(context)
            L.i("Unregistered number successfully")
            UnregisterResult.Success(statusToBeDeleted.number)
        } catch (ee: EngageError) {
            L.e(ee.message)
            L.e("Number won't be unregistered due to previous failure")

            // ConnectionTimeout maps to Timeout and FailedResponse to NetworkFailure; every other
            // EngageError subtype becomes InternalError.
            when (ee) {
                is EngageError.ConnectionTimeout -> UnregisterResult.Timeout(statusToBeDeleted.number)
                is EngageError.FailedResponse -> UnregisterResult.NetworkFailure(statusToBeDeleted.number)
                else -> UnregisterResult.InternalError(statusToBeDeleted.number)
            }
        }
    }

    /**
     * Re-reads the statuses and stores the bearer of the last entry in list order as the API key,
     * or null when none remain. For example, with stored [A, B] and A just deleted, the list is
     * [B] and B's bearer is saved.
     */
    private fun saveApiKeyOfARegisteredNumber(context: Context) {
        val allNumbers = registrationRepo.getRegistrationStatuses(context)
        val activeToken: String?
        if (allNumbers.isEmpty()) {
            activeToken = null
            L.i("No registered number left")
        } else {
            val lastAdded = allNumbers.last()

            L.v("Changing bearer to an active one")
            L.v("active bearer is of ${lastAdded.number}", important = true)
            activeToken = lastAdded.bearer
        }

        prefs.setAPIKey(context, activeToken)
    }
}
