/*
 * Sealed failures that carry a status code: -1 for an unknown status, HTTP 408 for a timeout, or a
 * code the caller supplies.
 */
package com.zaltevo.engage.core.domain.model

import java.net.HttpURLConnection

sealed class EngageStatusException(
    message: String,
    val statusCode: Int,
) : Exception(message) {
    class UnknownStatusException(message: String) : EngageStatusException(message, -1)

    class RequestTimeoutException(message: String) : EngageStatusException(message, HttpURLConnection.HTTP_CLIENT_TIMEOUT)

    class StatusCodeException(message: String, statusCode: Int) : EngageStatusException(message, statusCode)
}
