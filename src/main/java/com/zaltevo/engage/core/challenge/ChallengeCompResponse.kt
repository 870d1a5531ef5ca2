/*
 * Holds an API key and an optional, nullable platform id.
 */
package com.zaltevo.engage.core.challenge

class ChallengeCompResponse(
    val apiKey: String,
    val platformId: String?
)
