/*
 * Carries the lookup-specific part of a request body on top of whatever BasePayload contributes.
 * Each constructor argument seeds a mutable property of the same name, which is serialized under a
 * short JSON key.
 */
package com.zaltevo.engage.android.lookup.remote_generic.model.lookup

import com.zaltevo.engage.android.lookup.remote.model.BasePayload
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LookupPayload(
    callerNumber: String? = null,
    packageName: String? = null,
    deviceId: String? = null,
    lookupType: String = "manual"
) : BasePayload() {

    @Expose
    @SerializedName("caller_id")
    var callerNumber: String? = callerNumber

    @Expose
    @SerializedName("app")
    var packageName: String? = packageName

    @Expose
    @SerializedName("devid")
    var deviceId: String? = deviceId

    /**
     * Defaults to "manual" when no type is given, and it is the only non-nullable property here.
     */
    @Expose
    @SerializedName("type")
    var lookupType: String = lookupType
}
