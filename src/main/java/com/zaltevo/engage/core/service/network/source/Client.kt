/*
 * Shared base for the HTTP sources: header names and content-type constants, Bearer header
 * formatting, and Looper setup before a request.
 */
package com.zaltevo.engage.core.service.network.source

import android.os.Looper

internal abstract class Client {
    protected companion object {
        const val ACCEPT_ENCODING = "Accept-Encoding"
        const val GZIP = "gzip"
        const val HEADER_REFRESH_API_KEY = "x-cyd-refresh-key"
        const val HEADER_REFRESH_REQ_IDS = "X-cyd-requestid"
        const val HEADER_PURPOSE = "X-Purpose"
        const val AUTH = "Authorization"
        const val APP_JSON = "application/json"
        const val CONTENT_TYPE = "Content-Type"

        fun toStringOrNull(responseBody: ByteArray?) = responseBody?.let { String(it) }
    }

    protected fun getBearer(apiKey: String) = "Bearer $apiKey"

    /**
     * Looper.prepare throws if the thread already has a Looper, hence the check; it gives the
     * response handlers created next a Looper on this thread.
     */
    protected fun prepareLooper() {
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
    }
}
