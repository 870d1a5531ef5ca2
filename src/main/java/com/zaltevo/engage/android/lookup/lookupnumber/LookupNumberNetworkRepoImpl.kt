/*
 * Performs a manual number lookup over the network: it builds a payload and user object from the
 * device info and token, sends them through the shared lookup service, and copies the reply into a
 * LookupNumberResponse.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import com.zaltevo.engage.android.lookup.DeviceInfoEntity
import com.zaltevo.engage.android.lookup.remote.model.UserObject
import com.zaltevo.engage.android.lookup.remote_generic.FoRemoteGeneric
import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupPayload
import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupRequest

class LookupNumberNetworkRepoImpl : ILookupNumberNetworkRepo {
    override suspend fun lookup(
        number: String,
        deviceInfo: DeviceInfoEntity,
        userToken: String
    ): LookupNumberResponse {
        // The fourth argument marks every request sent from here as a manual lookup.
        val payload = LookupPayload(number, deviceInfo.packageName, deviceInfo.deviceId, "manual")
        payload.deviceTimeZone = deviceInfo.timezone
        payload.isDstActive = deviceInfo.daylightSavingsTime
        // Device time in epoch milliseconds, taken when the request is built.
        payload.deviceTimestamp = System.currentTimeMillis()

        val userObject = UserObject(
            userToken,
            deviceInfo.packageName,
            deviceInfo.deviceId,
            deviceInfo.apkVersion
        )

        val lookupRequest = LookupRequest(payload, userObject)
        // Nothing is caught here, so any exception from the call reaches the caller.
        val lookupResponse = FoRemoteGeneric.getLookupService().lookupNumber(lookupRequest)
        return LookupNumberResponse(
            lookupResponse.name,
            lookupResponse.city,
            lookupResponse.state,
            lookupResponse.categoryId,
            lookupResponse.category,
            lookupResponse.offenderName
        )
    }
}
