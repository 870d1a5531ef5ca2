/*
 * Sends the request that refreshes the handset API key from inside the constructor, then reports
 * the result through notifyListener.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class RefreshApiKeyConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {

    init {
        val connection = getConnection(url)

        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        connection.requestMethod = connectionMethod.name
        connection.doInput = true
        // No Content-Type and no timeouts are set, so the connection keeps whatever getConnection
        // configured; output is enabled only for a non-null payload.
        connection.doOutput = withPayload != null

        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
