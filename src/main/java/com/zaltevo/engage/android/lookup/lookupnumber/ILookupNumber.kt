package com.zaltevo.engage.android.lookup.lookupnumber

import androidx.lifecycle.LiveData

interface ILookupNumber {
    fun getLookupHistory(): LiveData<List<LookupNumberItem>>

    /**
     * Looks the number up on the server and records it in the history.
     */
    suspend fun lookup(number: String): LookupNumberItem

    suspend fun removeItemHistory(number: String)
}
