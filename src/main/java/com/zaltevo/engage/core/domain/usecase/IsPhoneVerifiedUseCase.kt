/*
 * Answers whether a given number, or any number at all, appears among the registration statuses
 * the repository returns for the context.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.util.log.L

open class IsPhoneVerifiedUseCase internal constructor(private val registrationRepo: IRegistrationStatusRepo) :
    SyncUseCase<IsPhoneVerifiedUseCase.Params, Boolean>() {
    class Params(val context: Context, val forNumber: String?)

    override fun execute(params: Params): Boolean {
        val phones = registrationRepo.getRegistrationStatuses(params.context)
        L.v(
            "Checking if ${params.forNumber} is registered in list: ${
                phones.joinToString(
                    ", ",
                    "[ ",
                    " ]"
                ) { it.number }
            }",
            true
        )

        /**
         * With a number, only an exact string match counts, so a differently formatted form of the
         * same number returns false; with null, any registered entry is enough and an empty list
         * gives false.
         */
        return if (params.forNumber != null) {
            phones.find { it.number == params.forNumber } != null
        } else {
            phones.isNotEmpty()
        }
    }
}
