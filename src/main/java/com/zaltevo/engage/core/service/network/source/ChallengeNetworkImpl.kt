/*
 * Sends challenge start and completion requests as JSON POSTs over a blocking HTTP client, picking
 * the endpoint from the challenge type. startChallenge and completeChallenge each build a fresh
 * client, make sure the thread has a Looper, then post with a response handler whose callbacks
 * write into local result and error variables. After the call returns, a recorded error is thrown;
 * otherwise the parsed result, possibly null, is returned. initiateChallenge and verifyChallenge
 * wrap those two: they serialize the request with Gson or map the completion result, and they turn
 * a FailedResponse into EngageStatusException.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.challenge.ChallengeCompResponse
import com.zaltevo.engage.core.challenge.ChallengeInitResponse
import com.zaltevo.engage.core.challenge.ChallengeResponse
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.network.challenge.ChallengeRequest
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ChallengeNetworkImpl: Client(), IChallengeNetwork, ChallengeNetwork {
    private companion object {
        /**
         * Both SMS types share one init endpoint; the URL comes from NetworkConnection and may be
         * null.
         */
        private fun getInitUrl(type: ChallengeType): String? = when(type) {
            ChallengeType.PIN -> NetworkConnection.pinInitUrl
            ChallengeType.SMS, ChallengeType.BINARY_SMS -> NetworkConnection.smsInitUrl
            ChallengeType.PUSH -> NetworkConnection.pushInitUrl
        }

        /**
         * Same mapping as getInitUrl, but for the completion endpoints.
         */
        private fun getCompUrl(type: ChallengeType): String? = when(type) {
            ChallengeType.PIN -> NetworkConnection.pinCompleteUrl
            ChallengeType.SMS, ChallengeType.BINARY_SMS -> NetworkConnection.smsCompleteUrl
            ChallengeType.PUSH -> NetworkConnection.pushCompleteUrl
        }
    }

    override fun startChallenge(
        context: Context,
        challengeType: ChallengeType,
        payloadRaw: String
    ): ChallengeInitResponse? {
        // The caller's payload string is sent unchanged as the body, encoded as UTF-8.
        val payload = payloadRaw.toByteArray()
        val entity = ByteArrayEntity(payload)
        val url = getInitUrl(challengeType)
        L.v(url, true)
        L.v("payload: $payloadRaw", true)
        // Both are written only from inside the handler callbacks; SyncHttpClient runs the request
        // on this thread and delivers the callback before post returns, so they are settled by the
        // time they are read below.
        var result: ChallengeInitResponse? = null
        var exceptionHappened: Throwable? = null
        val httpClient = SyncHttpClient()
        httpClient.isLoggingEnabled = false
        prepareLooper()
        httpClient.post(context, url, entity, APP_JSON,object : JsonHttpResponseHandler(){
            // JsonHttpResponseHandler calls this overload when the error body parses as a JSON
            // object; the exception message wins over the body, so with no throwable and body
            // {"e":1} the error message is that body text.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                errorResponse: JSONObject?
            ) {
                exceptionHappened = EngageError.FailedResponse(
                    throwable?.message ?: errorResponse?.toString(),
                    code = statusCode
                )
                L.v("Got raw failure response: ${errorResponse ?: "null error response"}", true)
            }

            // Same as above, for an error body that parses as a JSON array.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                errorResponse: JSONArray?
            ) {
                exceptionHappened = EngageError.FailedResponse(
                    throwable?.message ?: errorResponse?.toString(),
                    code = statusCode
                )
                val message = errorResponse?.toString(2) ?: "null error response"
                L.v("Got raw failure response: $message", true)
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                response: JSONObject?
            ) {
                try {
                    L.v("Got raw success response: ${response?.toString(2)}", true)
                    // getString throws JSONException when challengeKey is absent, which the catch
                    // below logs, leaving result null; the elvis log runs only when response
                    // itself is null, since the let block yields Unit otherwise. searchText is
                    // optional and becomes null when missing.
                    response?.getString("challengeKey")?.let {
                        result = ChallengeInitResponse(it, response.optString("searchText", null))
                    } ?: L.e("Challenge init successful but received empty response")
                } catch (e: JSONException) {
                    L.e("Error processing success response", e)
                }
            }

            // Used when the body cannot be parsed as JSON; the raw body string becomes the error
            // message.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                throwable: Throwable?
            ) {
                L.v("Got raw failure response: ${responseString ?: "no message"}", true)
                logFailure(statusCode, throwable?.message, responseString)
                exceptionHappened = EngageError.FailedResponse(responseString, code = statusCode)
            }
        })
        // A recorded failure takes precedence over any result and reaches the caller as
        // EngageError.FailedResponse.
        exceptionHappened?.let {
            throw it
        }
        return result
    }

    @Throws(JSONException::class)
    override fun completeChallenge(
        context: Context,
        challengeType: ChallengeType,
        code: String,
        jwt: String?
    ): ChallengeCompResponse? {
        // The body is just the code, e.g. code 123456 sends {"code":"123456"}.
        val payloadJson = JSONObject().put("code", code)
        val payload = payloadJson.toString().toByteArray()
        val entity = ByteArrayEntity(payload)
        val url = getCompUrl(challengeType)
        L.v(url, true)
        L.v("payload: ${payloadJson.toString(2)}", true)
        var result: ChallengeCompResponse? = null
        var exceptionHappened: Throwable? = null
        // Unlike startChallenge, this client sends an explicit Content-Type header and, when jwt
        // is non-null, an Authorization Bearer header.
        val httpClient = SyncHttpClient().also {
            it.isLoggingEnabled = false
            it.addHeader(CONTENT_TYPE, APP_JSON)
            jwt?.let { token ->
                it.addHeader(AUTH, getBearer(token))
            }
        }
        prepareLooper()
        httpClient.post(context, url, entity, APP_JSON,object : JsonHttpResponseHandler(){
            // Returns null for an absent or empty platformIdentifier, so ChallengeCompResponse
            // never carries an empty id from this path; e.g. "" gives null and "p1" gives "p1".
            private fun getPlatformIdOrNull(response: JSONObject): String? = try {
                response.optString("platformIdentifier", null).let { platformIdentifier ->
                    // here we ignore empty
                    if (platformIdentifier != null && platformIdentifier.isNotEmpty())
                        platformIdentifier else null
                }
            } catch (e: JSONException) { null }

            // Failure handling mirrors startChallenge: the exception message comes first, else the
            // JSON body text, with the HTTP status kept as code.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                errorResponse: JSONObject?
            ) {
                L.v("Got raw failure response: ${errorResponse ?: "null error response"}", true)
                exceptionHappened = EngageError.FailedResponse(
                    throwable?.message ?: errorResponse?.toString(),
                    code = statusCode
                )
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                errorResponse: JSONArray?
            ) {
                val message = errorResponse?.toString(2) ?: "null error response"
                L.v("Got raw failure response: $message", true)
                exceptionHappened = EngageError.FailedResponse(
                    throwable?.message ?: errorResponse?.toString(),
                    code = statusCode
                )
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                response: JSONObject?
            ) {
                try {
                    val raw = response?.toString(2) ?: "null"
                    L.v("Raw challenge complete response: $raw", true)
                    // A missing apiKey throws JSONException and leaves result null;
                    // platformIdentifier is optional.
                    response?.getString("apiKey")?.let {
                        val platformId = getPlatformIdOrNull(response)
                        result = ChallengeCompResponse(it, platformId)
                    } ?: L.e("Challenge completed but received empty response")
                } catch (e: JSONException) { L.e("Error processing success response", e) }
            }

            // Non-JSON failure body: logged, then used as the error message.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                throwable: Throwable?
            ) {
                logFailure(statusCode, throwable?.message, responseString)
                exceptionHappened = EngageError.FailedResponse(responseString, code = statusCode)
            }
        })
        // As in startChallenge, a recorded failure is thrown instead of returning result.
        exceptionHappened?.let {
            throw it
        }
        return result
    }

    /**
     * ChallengeNetwork, as the Koin challenges call it: initiateChallenge initiates the
     * challenge with the request's JSON (null fields left out), verifyChallenge verifies the code
     * with the challenge key. A failed response is rethrown as EngageStatusException.
     */
    override fun initiateChallenge(
        context: Context,
        challengeType: ChallengeType,
        challengeRequest: ChallengeRequest
    ): ChallengeInitResponse? = withStatusException {
        startChallenge(context, challengeType, Gson().toJson(challengeRequest))
    }

    /**
     * The challengeKey is passed through as the jwt, so it is sent as the Bearer token; a null
     * completion result stays null.
     */
    override fun verifyChallenge(
        context: Context,
        challengeType: ChallengeType,
        code: String,
        challengeKey: String?
    ): ChallengeResponse? = withStatusException {
        completeChallenge(context, challengeType, code, challengeKey)?.let {
            ChallengeResponse(it.apiKey, it.platformId)
        }
    }

    /**
     * Only FailedResponse is converted, keeping its status code and using an empty message when it
     * has none; any other exception, including JSONException, passes through unchanged.
     */
    private inline fun <T> withStatusException(request: () -> T): T = try {
        request()
    } catch (e: EngageError.FailedResponse) {
        throw EngageStatusException.StatusCodeException(e.message ?: "", e.code)
    }

    /**
     * Writes the status and message at error level and the full body only at debug level.
     */
    private fun logFailure(code: Int, msg: String?, response: String?) {
        L.e("Failed to complete challenge. Server code: $code. Server message: $msg")
        L.d("Server response was: $response")
    }
}
