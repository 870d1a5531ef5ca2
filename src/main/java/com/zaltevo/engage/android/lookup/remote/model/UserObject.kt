/*
 * Identifies the user, app and device inside request bodies through four nullable fields with
 * short JSON keys, and a data class gives it value equality and copy.
 */
package com.zaltevo.engage.android.lookup.remote.model

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserObject(
    @SerializedName("token")
    @Expose
    var token: String? = null,

    @SerializedName("app")
    @Expose
    var packageName: String? = null,

    @SerializedName("devid")
    @Expose
    var deviceId: String? = null,
    
    @SerializedName("apk")
    @Expose
    var apkVersion: String? = null,
) : Serializable {

    /**
     * Builds a new pretty-printing Gson on every call, and Gson's defaults leave null fields out
     * of the text.
     */
    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
