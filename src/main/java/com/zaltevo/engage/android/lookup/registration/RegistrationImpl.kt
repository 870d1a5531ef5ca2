/*
 * Builds a device snapshot from the framework repository, sends it to the network repository to
 * register the device or check its license, and turns the response into a LicenseItem with missing
 * values replaced by defaults. Registration stores the returned token through the DB repository,
 * and license checks read that stored token back, so checkLicense uses what registerDevice saved.
 * Both run on the IO dispatcher. The two methods handle failure differently: registration passes
 * errors to the caller, while license checks fall back to an inactive license.
 */
package com.zaltevo.engage.android.lookup.registration

import com.zaltevo.engage.android.lookup.DeviceInfoEntity
import com.zaltevo.engage.android.lookup.IDeviceInfoRepo
import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseState
import com.zaltevo.engage.core.util.log.L
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Concrete implementation of IRegistrationRepository.
 */

class RegistrationImpl(
    val networkRepo: IRegistrationNetworkRepo,
    val dbRepo: IRegistrationDBRepo,
    val frameworkRepo: IDeviceInfoRepo
) : IRegistrationRepository {

    /**
     * Nothing is caught here, so any failure from the framework, network or DB repository reaches
     * the caller and no token is saved.
     */
    override suspend fun registerDevice(): LicenseItem =
        withContext(Dispatchers.IO) {
            // No FCM token is sent.
            val deviceInfo = DeviceInfoEntity(
                packageName = frameworkRepo.getPackageName(),
                apkVersion = frameworkRepo.getApkVersion(),
                deviceId = frameworkRepo.getDeviceId(),
                msisdn = frameworkRepo.getMsisdn(),
                mcc = frameworkRepo.getMcc(),
                mnc = frameworkRepo.getMnc(),
                osLevel = frameworkRepo.getAndroidVersion(),
                deviceModel = frameworkRepo.getDeviceModel(),
                deviceManufacturer = frameworkRepo.getDeviceManufacturer(),
                timezone = frameworkRepo.getTimezone(),
                daylightSavingsTime = frameworkRepo.getIsDaylightSavingsActive()
            )

            val response = networkRepo.registerDevice(deviceInfo)

            // Only INACTIVE, ACTIVE and TRIAL map by name; any other state in the response becomes
            // CHURNED.
            val licenseStatus = when (response.licenseState) {
                LicenseState.INACTIVE -> LicenseStatus.INACTIVE
                LicenseState.ACTIVE -> LicenseStatus.ACTIVE
                LicenseState.TRIAL -> LicenseStatus.TRIAL
                else -> LicenseStatus.CHURNED
            }

            // A missing token is stored as an empty string and a missing TTL as 0, so the saved
            // row holds no nulls.
            val registrationInfo = RegistrationInfoEntity(
                response.token.orEmpty(),
                response.tokenTtl ?: 0
            )

            // The token is saved only after the network call returned and before the license is
            // handed back; a later checkLicense reads it.
            dbRepo.saveRegistrationInfo(registrationInfo)

            // Missing dates become the current time and missing features or billing SOC become
            // empty strings; for example, a TRIAL response with no dates yields trial end and
            // expiry set to now.
            return@withContext LicenseItem(
                licenseState = licenseStatus,
                licenseTrialEnd = response.licenseTrialEnd ?: Date(),
                licenseExpireDate = response.licenseExpireDate ?: Date(),
                licenseFeatures = response.licenseFeatures.orEmpty(),
                billingSoc = response.billingSoc.orEmpty()
            )
        }

    /**
     * The apkVersion argument goes to the network call separately from the snapshot, which takes
     * its own version from the framework repository.
     */
    override suspend fun checkLicense(apkVersion: String): LicenseItem =
        withContext(Dispatchers.IO) {
            val deviceInfo = DeviceInfoEntity(
                packageName = frameworkRepo.getPackageName(),
                apkVersion = frameworkRepo.getApkVersion(),
                deviceId = frameworkRepo.getDeviceId(),
                msisdn = frameworkRepo.getMsisdn(),
                mcc = frameworkRepo.getMcc(),
                mnc = frameworkRepo.getMnc(),
                osLevel = frameworkRepo.getAndroidVersion(),
                deviceModel = frameworkRepo.getDeviceModel(),
                deviceManufacturer = frameworkRepo.getDeviceManufacturer(),
                timezone = frameworkRepo.getTimezone(),
                daylightSavingsTime = frameworkRepo.getIsDaylightSavingsActive()
            )

            // Reading the stored token, the network call and the mapping all sit inside this try,
            // so a failure in any of them leads to the fallback below.
            try {
                val registrationInfo = dbRepo.getRegistrationInfo()
                val response = networkRepo.checkLicense(deviceInfo, registrationInfo.userToken, apkVersion)

                val licenseStatus = when (response.licenseState) {
                    LicenseState.INACTIVE -> LicenseStatus.INACTIVE
                    LicenseState.ACTIVE -> LicenseStatus.ACTIVE
                    LicenseState.TRIAL -> LicenseStatus.TRIAL
                    else -> LicenseStatus.CHURNED
                }

                return@withContext LicenseItem(
                    licenseState = licenseStatus,
                    licenseTrialEnd = response.licenseTrialEnd ?: Date(),
                    licenseExpireDate = response.licenseExpireDate ?: Date(),
                    licenseFeatures = response.licenseFeatures.orEmpty(),
                    billingSoc = response.billingSoc.orEmpty()
                )
            } catch (e: Exception) {
                L.e("Following error occurred getting license info:  $e")

                // On failure the caller gets an INACTIVE license with dates set to now and empty
                // strings instead of an exception.
                return@withContext LicenseItem(
                    licenseState = LicenseStatus.INACTIVE,
                    licenseTrialEnd = Date(),
                    licenseExpireDate = Date(),
                    licenseFeatures = "",
                    billingSoc = ""
                )
            }
        }
}
