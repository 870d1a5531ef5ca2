/*
 * Keeps the license status and the time of the next check in PreferenceUtil. checkLicenseState
 * asks the repository only once the stored time has passed. updateLicenseStatus then saves the
 * result and sets the next check two days ahead for ACTIVE or TRIAL, or one day ahead otherwise.
 */
package com.zaltevo.engage.android.lookup.registration

import android.os.Build

import com.zaltevo.engage.android.lookup.util.DateUtil

class LicenseCheckUtil(private val preferenceUtil: PreferenceUtil, private val registrationRepo: IRegistrationRepository) {
    // Stores the new licensing status and schedules the next license check
    fun updateLicenseStatus(newStatus: LicenseStatus) {
        preferenceUtil.currentLicenseStatus = newStatus.toString()

        if (newStatus == LicenseStatus.ACTIVE || newStatus == LicenseStatus.TRIAL) {
            preferenceUtil.nextScheduledLicenseCheck = System.currentTimeMillis() + DateUtil.DAY_IN_MILLIS * 2
        } else {
            preferenceUtil.nextScheduledLicenseCheck = System.currentTimeMillis() + DateUtil.DAY_IN_MILLIS
        }
    }

    // Returns the stored licensing status
    fun getLicenseStatus(): LicenseStatus {
        // Reads back the toString text saved by updateLicenseStatus; any other stored value reads
        // as INACTIVE.
        return when (preferenceUtil.currentLicenseStatus) {
            "TRIAL" -> LicenseStatus.TRIAL
            "ACTIVE" -> LicenseStatus.ACTIVE
            "CHURNED" -> LicenseStatus.CHURNED
            else -> return LicenseStatus.INACTIVE
        }
    }

    suspend fun checkLicenseState() {
        if (preferenceUtil.nextScheduledLicenseCheck <= System.currentTimeMillis()) {
            val sdkVersion: String = (Build.VERSION.SDK_INT).toString()
            // If this call throws, neither the status nor the schedule changes, so the next
            // checkLicenseState call tries again.
            val item = registrationRepo.checkLicense(sdkVersion)

            updateLicenseStatus(item.licenseState)
        }
    }
}
