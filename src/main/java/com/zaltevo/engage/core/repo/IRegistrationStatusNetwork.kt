/*
 * Server calls that change or unregister a registered number. unregisterNumber matches the repo
 * call UnregisterUseCase makes, which maps EngageError subtypes to its results.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.ChangeNumberResult
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus

interface IRegistrationStatusNetwork {
    @Throws(EngageError::class, Throwable::class)
    fun changeNumber(context: Context, changeData: ChangeNumberData): ChangeNumberResult?
    @Throws(EngageError::class, Throwable::class)
    fun unregisterNumber(context: Context, status: RegistrationStatus, deviceId: String)
}
