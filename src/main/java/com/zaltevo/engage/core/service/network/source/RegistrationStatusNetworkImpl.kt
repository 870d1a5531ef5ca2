/*
 * Sends the two registration-change requests as synchronous JSON PUTs through loopj's
 * SyncHttpClient, each authorised with a bearer header built from a key in the caller's data.
 * unregisterNumber sends the old number and the device identifier and returns nothing.
 * changeNumber sends the old and new numbers, the carrier info and the device identifier, and
 * turns the response into a ChangeNumberResult. SyncHttpClient runs the callbacks before put
 * returns, so the handlers pass results and failures out through local variables, and a stored
 * failure is thrown once put is done. Failure messages prefer the response body, then the
 * throwable's message, then a fixed text.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.ChangeNumberResult
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.repo.IRegistrationStatusNetwork
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONObject
import java.util.UUID

internal class RegistrationStatusNetworkImpl: Client(), IRegistrationStatusNetwork {
    /**
     * Asks the server to drop status.number for this device, authorised with status.bearer. It
     * returns on a success status and throws FailedResponse otherwise.
     */
    override fun unregisterNumber(context: Context, status: RegistrationStatus, deviceId: String) {
        // A new random UUID on each call goes into the test query parameter, so repeated calls use
        // different URLs.
        val randomString = UUID.randomUUID().toString()
        L.d("Random UUID for ${status.number} : $randomString")

        val url = NetworkConnection.pinUnregisterUrl + "?test=$randomString"
        val payload = JSONObject()
            .put("oldPhoneNumber", status.number)
            .put("deviceIdentifier", deviceId)

        // toString(2) pretty-prints the payload with two-space indentation for the log.
        L.v(payload.toString(2), important = true)
        L.v("Unregistering api key: <redacted>", important = true)

        val entity = ByteArrayEntity(payload.toString().toByteArray())
        val client = SyncHttpClient()
        client.isLoggingEnabled = false
        client.addHeader(
            /* name = */ "Authorization",
            /* value = */ getBearer(status.bearer)
        )

        prepareLooper()
        // A failure is kept and thrown once put() returns: thrown inside the callback, loopj would
        // wrap it and call onFailure again with status 0.
        var failure: EngageError? = null

        L.d("url: $url")
        client.put(
            /* context = */ context,
            /* url = */ url,
            /* entity = */ entity,
            /* contentType = */ "application/json",
            /* responseHandler = */ object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?
                ) {
                    L.d("Unregistered successfully - $statusCode")
                    // print all headers
                    L.d("Headers:")
                    headers?.forEach { header ->
                        L.d(header.toString())
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    // Picks the first non-null of the body text, the throwable's message and "no
                    // message". The fixed text is used only when the other two are both null.
                    val errorMessage = toStringOrNull(responseBody) ?: error?.message ?: "no message"
                    L.e("Error while unregistering number: $errorMessage")

                    L.v("Unregister failure: response body: ${toStringOrNull(responseBody)}",
                        important = true
                    )
                    L.v("Unregister failure: throwable: ${error?.message}",
                        important = true
                    )

                    // Unlike PushNetworkImpl, the error carries this chosen message rather than
                    // only the body text.
                    failure = EngageError.FailedResponse(errorMessage, statusCode)
                }
            }
        )
        failure?.let { throw it }
    }

    /**
     * Moves the registration from changeData.oldNumber to newNumber, authorised with the old api
     * key. It returns the new api key and the platform identifier that the server sends back.
     */
    override fun changeNumber(context: Context, changeData: ChangeNumberData): ChangeNumberResult? {
        val url = NetworkConnection.changeNumberUrl

        val payload = JSONObject()
           .put("oldPhoneNumber", changeData.oldNumber)
           .put("newPhoneNumber", changeData.newNumber)
           .put("carrierInfo", changeData.carrierInfo)
           .put("deviceIdentifier", changeData.deviceID)

       L.v("payload: ${payload.toString(2)}", important = true)

        val entity = ByteArrayEntity(payload.toString().toByteArray())
        val client = SyncHttpClient()
        // Waits up to 30000 ms, that is 30 seconds, for the response.
        client.setResponseTimeout(30000)
        client.isLoggingEnabled = false
        client.addHeader("X-Purpose", "TODO Purpose")
        client.addHeader(
            /* name = */ "Authorization",
            /* value = */ getBearer(changeData.oldApiKey)
        )

        prepareLooper()
        // Assigned only after a successful parse in onSuccess, so it stays null unless one
        // happened.
        var changeResult: ChangeNumberResult? = null
        var failure: EngageError? = null

        client.put(
            /* context = */ context,
            /* url = */ url,
            /* entity = */ entity,
            /* contentType = */ "application/json",
            /* responseHandler = */ object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseBody: ByteArray?
                ) {
                    L.v("Changed numbers successfully")

                    if (responseBody == null) {
                        L.e("Numbers changed was successful but response was null")
                        throw EngageError.FailedResponse("Empty response", statusCode)
                    }
                   val responseString = String(responseBody)
                   // getString throws a JSONException when platformIdentifier or apiKey is
                   // missing, so a success response needs both fields; a body that is not valid
                   // JSON already throws in the JSONObject constructor.
                   val responseJson = JSONObject(responseString)
                   val platformIdentifier =
                       responseJson.getString("platformIdentifier")
                   val apiKey =
                       responseJson.getString("apiKey")
                   // The api key is masked in the logged copy of the response
                   L.d("Got response: ${JSONObject(responseString).put("apiKey", "<redacted>").toString(2)}")

                   // Note the argument order: apiKey comes first, then platformIdentifier.
                   changeResult = ChangeNumberResult(apiKey, platformIdentifier)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    val errorMessage = toStringOrNull(responseBody) ?: error?.message ?: "no message"
                    L.e("Error while swapping numbers: $errorMessage")

                    L.v("Swap failure: response body: ${toStringOrNull(responseBody)}",
                        important = true
                    )
                    L.v("Swap failure: throwable: ${error?.message}",
                        important = true
                    )

                    failure = EngageError.FailedResponse(errorMessage, statusCode)
                }
            }
        )
        // Thrown after put returns, so the caller gets the server's error instead of a null
        // result.
        failure?.let { throw it }

        return changeResult
    }
}
