/*
 * Builds the registration and license-check requests from a DeviceInfoEntity, sends them through
 * the registration service from FoRemoteGeneric, and copies the reply into a LicenseCheckResponse.
 * registerDevice adds a user block and payload token only when a user token is given. checkLicense
 * always sends a user block, because its token is non-null. Both are suspend functions, and
 * neither catches errors from the service call.
 */
package com.zaltevo.engage.android.lookup.registration

import com.zaltevo.engage.android.lookup.DeviceInfoEntity
import com.zaltevo.engage.android.lookup.remote.model.UserObject
import com.zaltevo.engage.android.lookup.remote.model.registration.LicensePayload
import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseRequest
import com.zaltevo.engage.android.lookup.remote.model.registration.RegistrationPayload
import com.zaltevo.engage.android.lookup.remote.model.registration.RegistrationRequest
import com.zaltevo.engage.android.lookup.remote_generic.FoRemoteGeneric

class RegistrationNetworkRepoImpl() : IRegistrationNetworkRepo {
    override suspend fun registerDevice(
        deviceInfo: DeviceInfoEntity,
        userToken: String?
    ): LicenseCheckResponse {
        // Stays null when userToken is null, so the request then goes out with user = null and the
        // payload token unset.
        var userObject: UserObject? = null
        val registrationPayload = RegistrationPayload()
        userToken?.let { token ->
            userObject = UserObject().apply {
                this.apkVersion = deviceInfo.apkVersion
                this.deviceId = deviceInfo.deviceId
                this.packageName = deviceInfo.packageName
                this.token = token
            }
            registrationPayload.token = token
        }
        // Device fields are copied whether or not a token was given.
        deviceInfo.also {
            registrationPayload.app = it.packageName
            registrationPayload.apk = it.apkVersion
            registrationPayload.devid = it.deviceId
            registrationPayload.deviceManufacturer = it.deviceManufacturer
            registrationPayload.deviceModel = it.deviceModel
            registrationPayload.osVersion = it.osLevel
            registrationPayload.deviceTimeZone = it.timezone
            registrationPayload.isDstActive = it.daylightSavingsTime
            // Taken when the request is built, in epoch milliseconds, and not read from
            // deviceInfo.
            registrationPayload.deviceTimestamp = System.currentTimeMillis()
        }
        val payload = RegistrationRequest(
            payload = registrationPayload,
            user = userObject,
        )
        // we call the service
        val response = FoRemoteGeneric.getRegistrationService().registerDevice(
            registrationRequest = payload
        )
        // The reply's license fields keep their names, for example licenseTrialEnd; checkLicense
        // uses the same mapping.
        return LicenseCheckResponse(
            token = response.token,
            tokenTtl = response.tokenTtl,
            licenseState = response.licenseState,
            licenseTrialEnd = response.licenseTrialEnd,
            licenseExpireDate = response.licenseExpireDate,
            licenseFeatures = response.licenseFeatures,
            billingSoc = response.billingSoc
        )
    }

    override suspend fun checkLicense(
        deviceInfo: DeviceInfoEntity,
        userToken: String,
        apkVersion: String
    ): LicenseCheckResponse {
        // The payload gets the apkVersion argument, passed by position after the token, while the
        // user block gets deviceInfo.apkVersion, so the two values may differ.
        val payload = LicenseRequest(
            payload = LicensePayload(
                userToken,
                apkVersion.toString()
            ),
            user = UserObject(
                token = userToken,
                apkVersion = deviceInfo.apkVersion,
                deviceId = deviceInfo.deviceId,
                packageName = deviceInfo.packageName
            )
        )
        // As in registerDevice, any exception from the call is passed on to the caller.
        val response = FoRemoteGeneric.getRegistrationService()
            .checkLicense(
                licenseRequest = payload
            )
        return LicenseCheckResponse(
            token = response.token,
            tokenTtl = response.tokenTtl,
            licenseState = response.licenseState,
            licenseTrialEnd = response.licenseTrialEnd,
            licenseExpireDate = response.licenseExpireDate,
            licenseFeatures = response.licenseFeatures,
            billingSoc = response.billingSoc
        )
    }
}
