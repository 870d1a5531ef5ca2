/*
 * Uploads telemetry as JSON inside the constructor, writing any payload and then calling
 * notifyListener.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class TelemetryConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {

    init {
        val connection = getConnection(url)

        connection.setRequestProperty("Content-Type", "application/json")
        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        // Input is off, and a URLConnection refuses getInputStream in that state, so no response
        // body is read over this connection. Output stays on even without a payload, and no
        // timeouts are set here.
        connection.doInput = false
        connection.doOutput = true
        connection.requestMethod = connectionMethod.name

        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
