/*
 * Suspending registration and license check calls, each producing a LicenseItem.
 */
package com.zaltevo.engage.android.lookup.registration

interface IRegistrationRepository {

    suspend fun checkLicense(apkVersion: String) : LicenseItem
    suspend fun registerDevice() : LicenseItem
}
