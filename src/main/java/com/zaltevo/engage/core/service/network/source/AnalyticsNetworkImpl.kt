/*
 * Sends telemetry requests to the analytics server as JSON bodies in blocking HTTP PUT calls. Each
 * method encodes the TelemetryEventRequest, logs the payload, wraps its UTF-8 bytes in an entity
 * and creates a new SyncHttpClient for the single call. sendEvents targets analyticsUrl and adds
 * an Authorization header built by getBearer from the given API key. sendOpenEvents targets
 * analyticsOpenUrl and sets no Authorization header. On failure, both response handlers log the
 * response and throw EngageError.FailedResponse.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context

import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.IAnalyticsNetwork
import com.zaltevo.engage.core.service.analytics.TelemetryEventRequest
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity

import org.json.JSONException

internal class AnalyticsNetworkImpl : Client(), IAnalyticsNetwork {

    @Throws(JSONException::class)
    override fun sendEvents(
        context: Context,
        request: TelemetryEventRequest,
        apiKey: String
    ) {
        val analyticsUrl = NetworkConnection.analyticsUrl
        val payloadString = request.encode().toString()
        L.v("Analytics payload: $payloadString", true)
        val bytes: ByteArray = payloadString.toByteArray(Charsets.UTF_8)
        val entity = ByteArrayEntity(bytes)
        // SyncHttpClient performs the request on the calling thread, so this method does not
        // return until one of the handler callbacks below has run.
        val client: SyncHttpClient = SyncHttpClient()
            .apply {
                this.setLoggingEnabled(false)
                // The bearer value comes from getBearer applied to the apiKey parameter, not to
                // anything stored on this class.
                this.addHeader("Authorization", getBearer(apiKey))
                prepareLooper()
            }

        client.put(
            context,
            analyticsUrl,
            entity,
            "application/json",
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?
                ) {}

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    // Logs the response body as converted by toStringOrNull before the error line.
                    L.w(toStringOrNull(responseBody))

                    L.e("Tel put failed. Server code: $statusCode.")
                    // The message falls back in order: the error's message, then the body decoded
                    // as UTF-8, then "no message". For example, a 500 with a null error and a body
                    // of text T carries message T and code 500.
                    throw EngageError.FailedResponse(
                        error?.message ?: responseBody?.toString(Charsets.UTF_8)
                        ?: "no message",
                        statusCode
                    )
                }
            }
        )
    }

    @Throws(JSONException::class)
    override fun sendOpenEvents(context: Context, request: TelemetryEventRequest) {
        val analyticsOpenUrl = NetworkConnection.analyticsOpenUrl
        val payload = request.encode()
        // toString(2) pretty-prints with two-space indentation only for the log; the request body
        // below uses the compact toString.
        L.v(
            "open payload: " + payload.toString(2),
            true
        )

        val payloadString = payload.toString()
        val bytes: ByteArray = payloadString.toByteArray(Charsets.UTF_8)
        val entity = ByteArrayEntity(bytes)

        val client: SyncHttpClient = SyncHttpClient()
            .apply {
                this.setLoggingEnabled(false)
                this.addHeader("X-Purpose", "Australian Open")
                prepareLooper()
            }

        // TelemetryHost.uploadOpenEvent calls this through IAnalyticsNetwork and caches the events
        // in the database whenever the call throws.
        client.put(
            context,
            analyticsOpenUrl,
            entity,
            "application/json",
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?
                ) {
                    // Only this handler logs success; sendEvents stays silent on success.
                    L.i("Tel put okay.")
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {

                    L.w(toStringOrNull(responseBody))

                    L.e("Tel put failed.. Server code: $statusCode.")
                    // Uses the same fallback order as sendEvents and keeps the status code on the
                    // error.
                    throw EngageError.FailedResponse(
                        error?.message ?: responseBody?.toString(Charsets.UTF_8)
                        ?: "no message",
                        statusCode
                    )
                }
            }
        )
    }
}
