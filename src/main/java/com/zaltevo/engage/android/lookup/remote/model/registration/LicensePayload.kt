/*
 * Carries license check details (token, APK version, mcc and mnc) as nullable fields with short
 * JSON keys, and toString returns them as pretty-printed JSON, leaving out null fields under Gson
 * defaults.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LicensePayload(
    @SerializedName("token")
    @Expose
    var token: String? = null,

    @SerializedName("apk")
    @Expose
    var apkVersion: String? = null,

    @SerializedName("mcc")
    @Expose
    var mcc: String? = null,

    @SerializedName("mnc")
    @Expose
    var mnc: String? = null,
) : Serializable {

    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
