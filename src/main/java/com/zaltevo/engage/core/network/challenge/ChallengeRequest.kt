package com.zaltevo.engage.core.network.challenge

import com.google.gson.annotations.SerializedName

/**
 * Body of a challenge init request. Null fields are left out of the JSON; waitForSearch is sent as
 * "binary".
 */
data class ChallengeRequest(
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("appId") val appId: String,
    @SerializedName("deviceIdentifier") val deviceId: String?,
    @SerializedName("tokenType") val tokenType: String?,
    @SerializedName("pushToken") val deviceKey: String?,
    @SerializedName("carrierInfo") val carrierInfo: String?,
    @SerializedName("binary") val waitForSearch: Boolean?,
)
