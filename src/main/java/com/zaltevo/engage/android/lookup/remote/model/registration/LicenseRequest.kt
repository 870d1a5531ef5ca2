/*
 * Top-level body for the license check: it nests a LicensePayload under "payload" and a UserObject
 * under "user", and toString pretty-prints the whole tree, omitting null parts.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.zaltevo.engage.android.lookup.remote.model.UserObject
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LicenseRequest(
    @SerializedName("payload")
    @Expose
    var payload: LicensePayload? = null,

    @SerializedName("user")
    @Expose
    var user: UserObject? = null,
) : Serializable {
    override fun toString() = GsonBuilder().setPrettyPrinting().create().toJson(this)
}
