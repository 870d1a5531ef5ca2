/*
 * Payload for refreshing a user token: it adds token and apk keys to the device time fields
 * inherited from BasePayload, and toString pretty-prints all of them as JSON.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.zaltevo.engage.android.lookup.remote.model.BasePayload
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefreshUserTokenPayload(
    @SerializedName("token")
    @Expose
    var token: String? = null,

    @SerializedName("apk")
    @Expose
    var apk: String? = null,
) : BasePayload() {
    override fun toString() = GsonBuilder().setPrettyPrinting().create().toJson(this)
}
