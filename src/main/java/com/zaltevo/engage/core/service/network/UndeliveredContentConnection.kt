/*
 * Sends the undelivered-content request from the constructor: it sets JSON and bearer headers,
 * writes the payload when one is given, then calls notifyListener.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class UndeliveredContentConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {

    init {
        val connection = getConnection(url)

        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        connection.setRequestProperty("Content-Type", "application/json")
        connection.requestMethod = connectionMethod.name
        connection.doInput = true
        // Output is enabled only for a non-null payload. Below, only the connect timeout is set,
        // so reads keep whatever timeout getConnection gave.
        connection.doOutput = withPayload != null
        connection.connectTimeout = CONNECT_TIMEOUT

        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
