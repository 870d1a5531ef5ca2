/*
 * Top-level body sent by lookupNumber, which pairs a lookup payload with a user object and allows
 * either one to be null.
 */
package com.zaltevo.engage.android.lookup.remote_generic.model.lookup

import com.zaltevo.engage.android.lookup.remote.model.UserObject
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LookupRequest(
    @Expose
    @SerializedName("payload")
    var payload: LookupPayload?,

    @Expose
    @SerializedName("user")
    var user: UserObject?

) : Serializable {
    /**
     * Renders the request as indented JSON through a new Gson instance, so it shows the serialized
     * key names.
     */
    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
