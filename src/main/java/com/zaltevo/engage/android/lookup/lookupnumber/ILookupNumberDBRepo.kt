/*
 * Storage contract for history entries addressed by number. LookupNumberImpl uses it to insert,
 * renew, find and delete entries.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import androidx.lifecycle.LiveData

/**
 * The stored lookup history, one entry per number.
 */
interface ILookupNumberDBRepo {
    suspend fun saveLookupHistory(lookupNumberEntity: LookupNumberEntity)
    fun getLookupHistory(): LiveData<List<LookupNumberEntity>>
    suspend fun findInHistory(number: String): LookupNumberEntity?
    suspend fun removeItemHistory(number: String)
    suspend fun updateItem(lookupNumber: LookupNumberEntity)
}
