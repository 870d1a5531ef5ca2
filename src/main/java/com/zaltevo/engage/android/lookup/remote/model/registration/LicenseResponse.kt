package com.zaltevo.engage.android.lookup.remote.model.registration

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The reply of n/register and n/license_check: the user token with its lifetime and the licence
 * state. Any field the server leaves out stays null.
 */
class LicenseResponse(
        @SerializedName("token")
        @Expose
        var token: String? = null,
        @SerializedName("tokenTTL")
        @Expose
        var tokenTtl: Int? = null,
        @SerializedName("licenseState")
        @Expose
        var licenseState: LicenseState? = null,
        @SerializedName("licenseTrialEnd")
        @Expose
        var licenseTrialEnd: Date? = null,
        @SerializedName("licenseExpireDate")
        @Expose
        var licenseExpireDate: Date? = null,
        @SerializedName("licenseFeatures")
        @Expose
        var licenseFeatures: String? = null,
        @SerializedName("billingSoc")
        @Expose
        var billingSoc: String? = null
) : Serializable {

    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
