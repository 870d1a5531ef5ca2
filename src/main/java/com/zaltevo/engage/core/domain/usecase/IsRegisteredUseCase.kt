/*
 * Checks RegistrationRepository's stored registrations, either for one specific number or, when no
 * number is given, for whether anything is registered at all.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single(binds = [IsRegisteredUseCase::class])
class IsRegisteredUseCase(
    private val registrationRepo: RegistrationRepository
): SyncUseCase<IsRegisteredUseCase.IsRegisteredParams, Boolean>() {
    override fun execute(params: IsRegisteredParams): Boolean {
        val currentRegistrations = registrationRepo.getRegistrations(params.context)

        L.v("Checking if ${params.forNumber} is registered in list: ${
            currentRegistrations.joinToString(
                ", ",
                "[ ",
                " ]"
            ) { it.number }
        }", true)

        // With forNumber set, the result is true only if an entry's number matches exactly. With
        // forNumber null, it is true unless the list is empty. For example, null with [] gives
        // false, and "123" with ["456"] gives false.
        var alreadyCached = true

        if(params.forNumber != null) {
            alreadyCached = currentRegistrations.find { it.number == params.forNumber } != null
        } else if(currentRegistrations.isEmpty()) {
            alreadyCached = false
        }

        return alreadyCached
    }

    data class IsRegisteredParams(val context: Context, val forNumber: String?)
}
