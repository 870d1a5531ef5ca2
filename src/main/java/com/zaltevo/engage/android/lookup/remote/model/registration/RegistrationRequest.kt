/*
 * Request body for registration, pairing a RegistrationPayload with a user object under the JSON
 * keys "payload" and "user".
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.zaltevo.engage.android.lookup.remote.model.UserObject
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RegistrationRequest(
        @SerializedName("payload")
        @Expose
        var payload: RegistrationPayload? = null,
        @SerializedName("user")
        @Expose
        var user: UserObject? = null
) : Serializable {

    /**
     * Pretty-prints through a new Gson on each call, and the nested payload's renamed keys, such
     * as "devmake", appear in this output.
     */
    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

}
