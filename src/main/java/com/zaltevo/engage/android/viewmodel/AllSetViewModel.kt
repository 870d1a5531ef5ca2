/*
 * Registers the device through the repository, updates the license status from the result, and
 * exposes success or failure to the UI as LiveData.
 */
package com.zaltevo.engage.android.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zaltevo.engage.android.lookup.registration.IRegistrationRepository
import com.zaltevo.engage.android.lookup.registration.LicenseCheckUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllSetViewModel(
    private val licenseCheckUtil: LicenseCheckUtil,
    private val registrationRepo: IRegistrationRepository
) : ViewModel() {
    private val _isRegistered = MutableLiveData<Boolean>()
    val isRegistered: LiveData<Boolean>
        get() = _isRegistered

    /**
     * Any exception from registration or from the license update posts false. True is posted only
     * after the license status has been updated.
     */
    fun registerDevice() {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val dto = registrationRepo.registerDevice()
                licenseCheckUtil.updateLicenseStatus(dto.licenseState)
                _isRegistered.postValue(true)
                Log.d(logTag, "registered")
            } catch (e: Exception) {
                Log.e(logTag, e.message.toString())
                _isRegistered.postValue(false)
            }
        }
    }

    companion object {
        const val logTag = "AllSetViewModel"
    }
}
