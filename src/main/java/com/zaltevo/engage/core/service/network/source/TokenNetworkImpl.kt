/*
 * Refreshes the token by sending the token model's JSON as a synchronous PUT to refreshTokenUrl,
 * authorised with the given api key as a bearer header. The call returns nothing. A success only
 * logs the response body, and a failure status builds an EngageError.FailedResponse inside the
 * callback.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.ITokenNetwork
import com.zaltevo.engage.core.repo.model.TokenRepoModel
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity

internal class TokenNetworkImpl: Client(), ITokenNetwork {
    override fun refreshToken(
        context: Context,
        tokenModel: TokenRepoModel,
        apiKey: String
    )
    {
        val url = NetworkConnection.refreshTokenUrl
        // The body comes entirely from tokenModel.toJson(context); this class adds no fields of
        // its own.
        val payload = tokenModel.toJson(context)
        L.v("payload: ${payload.toString(2)}", important = true)
        val entity = ByteArrayEntity(payload.toString().toByteArray())
        L.v("Api Key: <redacted>", important = true)
        val client = SyncHttpClient()

        client.addHeader(
            /* name = */ "Authorization",
            /* value = */ getBearer(apiKey)
        )
        client.isLoggingEnabled = false

        prepareLooper()

        // SyncHttpClient runs onSuccess or onFailure on this thread before put returns.
        client.put(
            /* context = */ context,
            /* url = */ url,
            /* entity = */ entity,
            /* contentType = */ "application/json", object: AsyncHttpResponseHandler() {

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                responseBody: ByteArray?
            ) {
                L.v("Token refreshed. ${toStringOrNull(responseBody)}", important = true)
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                // Falls back from the body text to the throwable's message, then to
                // "no_error_message", which is not the same text RegistrationStatusNetworkImpl
                // uses.
                val errorMessage = toStringOrNull(responseBody) ?: error?.message ?: "no_error_message"
                throw EngageError.FailedResponse(errorMessage, statusCode)
            }
        })
    }
}
