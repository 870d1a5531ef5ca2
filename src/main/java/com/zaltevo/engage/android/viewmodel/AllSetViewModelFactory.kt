/*
 * Gives AllSetViewModel its license helper and registration repository, so ViewModelProvider can
 * build it with constructor arguments.
 */
package com.zaltevo.engage.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zaltevo.engage.android.lookup.registration.IRegistrationRepository
import com.zaltevo.engage.android.lookup.registration.LicenseCheckUtil

class AllSetViewModelFactory(
    private val licenseCheckUtil: LicenseCheckUtil,
    private val registrationRepo: IRegistrationRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that AllSetViewModel can be assigned to gets a new instance; every
        // other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(AllSetViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AllSetViewModel(licenseCheckUtil, registrationRepo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
