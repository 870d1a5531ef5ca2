/*
 * Returns every registration status that RegistrationRepository holds for the given context. The
 * list is passed through as it is, with no filtering, and the fetch is logged first.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single(binds = [RegistrationStatusUseCase::class])
internal class RegistrationStatusUseCase(private val registrationRepo: RegistrationRepository): SyncUseCase<Context, List<RegistrationStatus>>() {
    override fun execute(params: Context): List<RegistrationStatus> {
        L.d("Fetching list of all Registration Statuses.")
        return registrationRepo.getRegistrations(params)
    }
}
