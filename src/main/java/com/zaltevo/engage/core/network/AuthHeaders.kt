package com.zaltevo.engage.core.network

/**
 * Headers of an authorized JSON request to the Engage API.
 */
object AuthHeaders {
    fun build(key: String): Map<String, String> = mapOf(
        "Authorization" to "Bearer $key",
        "Content-Type" to "application/json",
    )
}
