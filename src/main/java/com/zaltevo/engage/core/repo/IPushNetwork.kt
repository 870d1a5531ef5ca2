/*
 * Push content transfer: downloadContent fetches content for a URL, jwt and dpi and may return
 * null. notifyContentDownloaded reports a response code to doneUrl.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import org.json.JSONException
import java.net.SocketTimeoutException

interface IPushNetwork {
    @Throws(SocketTimeoutException::class)
    fun downloadContent(getUrl: String, jwt: String, dpi: Int): String?
    @Throws(SocketTimeoutException::class, JSONException::class)
    fun notifyContentDownloaded(context: Context, doneUrl: String, jwt: String, responseCode: String)
}
