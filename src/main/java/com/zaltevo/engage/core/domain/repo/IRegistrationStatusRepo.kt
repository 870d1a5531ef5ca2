/*
 * Keeps registration statuses on the device and talks to the server to change or unregister a
 * number. The local methods (get, save-or-update, delete, print) declare no exceptions; only
 * changeNumber and unregisterNumber declare EngageError. changeNumber takes the old and new
 * numbers with the old API key, and returns the new apiKey and platformId as a ChangeNumberResult.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.ChangeNumberResult
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus

internal interface IRegistrationStatusRepo {
    fun getRegistrationStatuses(context: Context?): List<RegistrationStatus>

    /**
     * Deletion is keyed by number.
     */
    fun deleteRegistrationStatus(context: Context?, number: String?)

    fun saveOrUpdateRegistrationStatus(context: Context?, status: RegistrationStatus?)

    /**
     * Throws EngageError on failure; null when the server's success answer is unusable.
     */
    @Throws(EngageError::class)
    fun changeNumber(
        context: Context?,
        changeNumberData: ChangeNumberData
    ): ChangeNumberResult?

    @Throws(EngageError::class)
    fun unregisterNumber(context: Context?, status: RegistrationStatus?, deviceID: String?)

    fun printDatabaseInfo(context: Context?)
}
