/*
 * Stores and lists RegistrationStatus records and saves a bearer. saveRegistration declares
 * EngageInternalException, while updateRegistrationInfo declares EngageStatusException, so Java
 * callers handle different failures for each write.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface RegistrationRepository {
    fun getRegistrations(context: Context): MutableList<RegistrationStatus>

    fun saveBearer(
        context: Context,
        bearer: String
    )

    @Throws(EngageInternalException::class)
    fun saveRegistration(registration: RegistrationStatus)

    @Throws(EngageStatusException::class)
    fun updateRegistrationInfo(
        registration: RegistrationStatus,
        info: String
    )

    fun printRegistrations(context: Context)
}
