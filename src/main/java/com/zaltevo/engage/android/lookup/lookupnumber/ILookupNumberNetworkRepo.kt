/*
 * Declares a suspending network lookup taking a number, device details and a user token, returning
 * a LookupNumberResponse.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import com.zaltevo.engage.android.lookup.DeviceInfoEntity

interface ILookupNumberNetworkRepo {
    suspend fun lookup(
        number: String,
        deviceInfo: DeviceInfoEntity,
        userToken: String
    ): LookupNumberResponse
}
