/*
 * Carries a refreshed token and its lifetime under the JSON keys "token" and "tokenTTL", with
 * chainable setters for building one in code.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RefreshUserTokenResponse(

        @SerializedName("token")
        @Expose
        var token: String? = null,
        @SerializedName("tokenTTL")
        @Expose
        var tokenTtl: Int? = null

) : Serializable {

    /**
     * Mutates and returns this same instance, so withToken("t").withTokenTTL(60) sets both values
     * on one object.
     */
    fun withToken(token: String): RefreshUserTokenResponse {
        this.token = token
        return this
    }

    /**
     * Unlike withToken, this takes null, which clears a lifetime set earlier.
     */
    fun withTokenTTL(tokenTTL: Int?): RefreshUserTokenResponse {
        this.tokenTtl = tokenTTL
        return this
    }

    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

}
