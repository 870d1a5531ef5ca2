/*
 * Gson fills these nullable properties from the init reply's challengeKey and searchText JSON
 * fields.
 */
package com.zaltevo.engage.core.challenge

import com.google.gson.annotations.SerializedName

data class ChallengeInitResponse(
    @SerializedName("challengeKey") internal val challengeKey: String?,
    @SerializedName("searchText") internal val searchText: String?,
)
