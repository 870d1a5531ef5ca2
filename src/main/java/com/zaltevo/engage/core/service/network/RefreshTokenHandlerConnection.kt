/*
 * Sends a JSON token refresh request from the constructor, writes the payload if present, then
 * calls notifyListener to pass the outcome to the callbacks.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class RefreshTokenHandlerConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {
    init {
        val connection = getConnection(url)

        connection.setRequestProperty("Content-Type", "application/json")
        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        // Neither timeout is set here, so both stay as getConnection left them; output is opened
        // only when withPayload is non-null.
        connection.doInput = true
        connection.doOutput = withPayload != null
        connection.requestMethod = connectionMethod.name

        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
