/*
 * Holds what the lookup endpoint returns about a number: a name, its city and state, a category
 * given both as an id and as text, an offender name, and a spam score with counts of blocks,
 * lookups and complaints. All ten properties are nullable, so callers must handle any of them
 * being null.
 */
package com.zaltevo.engage.android.lookup.remote_generic.model.lookup

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LookupResponse(
    @Expose
    @SerializedName("name")
    var name: String?,

    @Expose
    @SerializedName("city")
    var city: String?,

    @Expose
    @SerializedName("state")
    var state: String?,

    @Expose
    @SerializedName("category_id")
    var categoryId: Int?,

    @Expose
    @SerializedName("category")
    var category: String?,

    @Expose
    @SerializedName("offender_name")
    var offenderName: String?,

    @Expose
    @SerializedName("spam_score")
    var spamScore: Int?,

    @Expose
    @SerializedName("number_of_blocks")
    var numberOfBlocks: Int?,

    @Expose
    @SerializedName("number_of_lookups")
    var numberOfLookups: Int?,

    @Expose
    @SerializedName("number_of_complaints")
    var numberOfComplaints: Int?

) : Serializable {
    /**
     * Overrides the data-class toString with pretty-printed JSON, which uses the serialized key
     * names such as spam_score instead of the Kotlin property names.
     */
    override fun toString(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
