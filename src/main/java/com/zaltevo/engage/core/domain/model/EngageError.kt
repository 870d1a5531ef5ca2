/*
 * Errors carry a numeric code: timeouts use HTTP 408, unclassified errors use -1, and failed
 * responses use the caller's code.
 */
package com.zaltevo.engage.core.domain.model

import java.net.HttpURLConnection

sealed class EngageError(msg: String?, val code: Int) : Exception(msg) {
    class ConnectionTimeout(msg: String?) : EngageError(msg, HttpURLConnection.HTTP_CLIENT_TIMEOUT)
    class OtherError(msg: String?) : EngageError(msg, -1)
    class FailedResponse(msg: String?, code: Int) : EngageError(msg, code)
}
