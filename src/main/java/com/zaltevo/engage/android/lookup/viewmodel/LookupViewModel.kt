/*
 * Exposes phone-number lookups to the UI as LiveData: lookup runs the ILookupNumber query on an IO
 * coroutine and posts the result to lookupLV, while the history list comes straight from
 * ILookupNumber. Both coroutines run in viewModelScope, so unfinished calls are cancelled when the
 * ViewModel is cleared.
 */
package com.zaltevo.engage.android.lookup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.engage.android.lookup.lookupnumber.ILookupNumber
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberItem
import com.zaltevo.engage.core.util.log.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LookupViewModel(
    private val lookupNumber: ILookupNumber,
) : ViewModel() {
    private val _lookupLV = MutableLiveData<LookupNumberItem>()
    val lookupLV: LiveData<LookupNumberItem> = _lookupLV

    /**
     * Fetched once at construction and never replaced here, so observers see history changes only
     * if this LiveData itself emits them.
     */
    private val _lookupHistoryLV: LiveData<List<LookupNumberItem>> = lookupNumber.getLookupHistory()
    val lookupHistoryLV: LiveData<List<LookupNumberItem>> = _lookupHistoryLV

    fun lookup(number: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed lookup (no token, no server, an error answer) is logged and opens no sheet.
            try {
                val item = lookupNumber.lookup(number)
                // postValue rather than setValue, because this code runs on an IO thread.
                _lookupLV.postValue(item)
            } catch (e: Exception) {
                L.e("Following error occurred looking up the number:  $e")
            }
        }
    }

    fun removeItemHistory(number: String) {
        viewModelScope.launch(Dispatchers.IO) {
            lookupNumber.removeItemHistory(number)
        }
    }
}
