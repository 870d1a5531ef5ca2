/*
 * Network contract for registering a device and checking its license. Both calls suspend and
 * return a LicenseCheckResponse, and the user token is optional only for registration.
 */
package com.zaltevo.engage.android.lookup.registration

import com.zaltevo.engage.android.lookup.DeviceInfoEntity

interface IRegistrationNetworkRepo {
    suspend fun registerDevice(
        deviceInfo: DeviceInfoEntity,
        userToken: String? = null
    ): LicenseCheckResponse

    suspend fun checkLicense(
        deviceInfo: DeviceInfoEntity,
        userToken: String,
        apkVersion: String
    ): LicenseCheckResponse
}
