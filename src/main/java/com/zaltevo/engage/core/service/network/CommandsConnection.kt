/*
 * Sends a request to the commands endpoint from inside the constructor: it sets headers, method
 * and both timeouts, writes the payload if one is given, then calls notifyListener to deliver
 * success or failure.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class CommandsConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {

    init {
        val connection = getConnection(url)

        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        connection.setRequestProperty("Content-Type", "application/json")
        connection.requestMethod = connectionMethod.name
        connection.doInput = true
        // Output is enabled only when there is a body to send; for example, a GET with withPayload
        // null never opens an output stream.
        connection.doOutput = withPayload != null
        connection.connectTimeout = CONNECT_TIMEOUT
        connection.readTimeout = READ_TIMEOUT

        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
