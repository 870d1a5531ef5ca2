package com.zaltevo.engage.core.challenge

import com.google.gson.annotations.SerializedName

/**
 * Result of verifying a challenge code: token is the API key, carrierInfo the platform identifier
 * (null when the server sends none).
 */
data class ChallengeResponse(
    @SerializedName("apiKey") val token: String,
    @SerializedName("platformIdentifier") val carrierInfo: String?,
)
