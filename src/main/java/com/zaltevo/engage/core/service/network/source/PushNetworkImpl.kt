/*
 * Sends the push-content HTTP calls synchronously with loopj's SyncHttpClient. downloadContent
 * fetches content with a GET, and notifyContentDownloaded and notifyCleanupDone both post a
 * one-field JSON body through the same private helper. Each call builds a fresh client, adds a
 * bearer Authorization header from the given token, calls prepareLooper and then sends.
 * SyncHttpClient runs the request and its callbacks on the calling thread before returning, so the
 * handlers can write into local variables that the method reads right after. A failure status is
 * stored as an EngageError.FailedResponse and thrown to the caller once the request returns.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.CleanupNetwork
import com.zaltevo.engage.core.repo.IPushNetwork
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONObject

internal class PushNetworkImpl: Client(), IPushNetwork, CleanupNetwork {
    private companion object {
        @Deprecated("Passed in header to current server.")
        internal const val HEADER_OS_VERSION = "cyd-os-version"
        @Deprecated("Passed in header to current server.")
        internal const val HEADER_SDK_VERSION = "cyd-sdk-version"
        @Deprecated("Passed in header to current server.")
        internal const val HEADER_OS = "cyd-os"
        @Deprecated("Passed in header to current server.")
        internal const val HEADER_SCREEN_DPI = "cyd-dpi"
    }

    /**
     * Returns the body of a GET to getUrl as a string. The request carries the bearer token, a
     * gzip Accept-Encoding and the platform, OS version, SDK version and screen density headers. A
     * failure response throws instead of returning.
     */
    override fun downloadContent(
        getUrl: String,
        jwt: String,
        dpi: Int
    ): String? {
        var responseString: String? = null

        // A new client for each call means headers added here never carry over to another request.
        val client = SyncHttpClient()
        client.isLoggingEnabled = false

        client.addHeader("Authorization", getBearer(jwt))
        client.addHeader(
            /* name = */ "Accept-Encoding",
            /* value = */ "gzip"
        )
        client.addHeader(
            /* name = */ HEADER_OS,
            /* value = */ "android"
        )
        client.addHeader(
            /* name = */ HEADER_OS_VERSION,
            /* value = */ Build.VERSION.RELEASE
        )
        client.addHeader(
            /* name = */ HEADER_SDK_VERSION,
            /* value = */ EngageApp.sdkVersion
        )
        // The density goes as its decimal text, so 480 is sent as "480".
        client.addHeader(
            /* name = */ HEADER_SCREEN_DPI,
            /* value = */ dpi.toString()
        )

        prepareLooper()
        // A failure is kept and thrown once the call returns: thrown inside the callback, loopj
        // would wrap it and call onFailure again with status 0.
        var failure: EngageError? = null

        client.get(
            /* url = */ getUrl,
            /* responseHandler = */ object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?
                ) {
                    L.i("Downloaded bundle.")
                    responseString = toStringOrNull(responseBody)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    responseString = toStringOrNull(responseBody)
                    // The error keeps both the body text and the status, so a 404 reply becomes
                    // FailedResponse(body text, 404).
                    failure = EngageError.FailedResponse(responseString, statusCode)
                }
            }
        )
        failure?.let { throw it }

        // Holds whatever onSuccess stored; it stays null if no callback assigned it.
        return responseString
    }

    /**
     * Reports a download result by posting the response code under the field name "code", through
     * the same helper as notifyCleanupDone.
     */
    override fun notifyContentDownloaded(
        context: Context,
        doneUrl: String,
        jwt: String,
        responseCode: String
    ) = notifyContentDownloaded(context, doneUrl, jwt, responseCode, "code")

    /**
     * Posts a JSON object holding the one pair field: value to doneUrl with a bearer Authorization
     * header. Nothing is returned, and a failure status is thrown as FailedResponse after post
     * returns.
     */
    private fun notifyContentDownloaded(
        context: Context,
        doneUrl: String,
        jwt: String,
        value: String,
        field: String
    )
    {
        L.d("Notifying server of pull status.")
        var responseString: String? = null
        // The body has a single field, so a response code of "200" is sent as {"code":"200"} (a
        // cleanup sends {"id":"<push id>"}).
        val payload = JSONObject()
            .put(field, value)
            .toString()

        val entity = ByteArrayEntity(payload.toByteArray())
        val client = SyncHttpClient()
        client.isLoggingEnabled = false
        client.addHeader(
            /* name = */ "Authorization",
            /* value = */ getBearer(jwt)
        )

        prepareLooper()
        var failure: EngageError? = null

        client.post(
            /* context = */ context,
            /* url = */ doneUrl,
            /* entity = */ entity,
            /* contentType = */ "application/json",
            /* responseHandler = */ object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?
                ) {
                    responseString = toStringOrNull(responseBody)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    responseString = toStringOrNull(responseBody)
                    failure = EngageError.FailedResponse(responseString, statusCode)
                }
            }
        )
        // Rethrown on the calling thread, so a failure reaches the caller of either public notify
        // method.
        failure?.let { throw it }
    }

    /**
     * Tells the server that the contacts of a clean push were removed: the push's id, authorised
     * with the platform identifier. A failure status throws like notifyContentDownloaded.
     */
    override fun notifyCleanupDone(context: Context, key: String, streamId: String) {
        // The key becomes the bearer token and streamId becomes the value of "id". The !! throws a
        // NullPointerException before any request is made if cleanupDoneUrl is null.
        notifyContentDownloaded(context, NetworkConnection.cleanupDoneUrl!!, key, streamId, "id")
    }
}
