/*
 * Builds LookupViewModel instances around the single ILookupNumber it is given, for use with
 * ViewModelProvider.
 */
package com.zaltevo.engage.android.lookup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaltevo.engage.android.lookup.lookupnumber.ILookupNumber

class LookupViewModelFactory(
    private val lookupNumber: ILookupNumber
) : ViewModelProvider.Factory {
    /**
     * Builds only LookupViewModel; any other class throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of LookupViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(LookupViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LookupViewModel(lookupNumber) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
