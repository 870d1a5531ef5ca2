/*
 * Builds a JSON request for the challenge endpoints, sends the optional payload and then reports
 * the outcome through notifyListener, all inside the constructor, so creating the object performs
 * the call.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import java.net.ProtocolException
import java.net.SocketTimeoutException

class ChallengeConnection @Throws(ProtocolException::class, SocketTimeoutException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {
    init {
        val connection = getConnection(url)

        connection.setRequestProperty("Content-Type", "application/json")
        if (this.apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        connection.connectTimeout = CONNECT_TIMEOUT
        connection.readTimeout = READ_TIMEOUT
        connection.doInput = true
        connection.doOutput = true
        connection.requestMethod = connectionMethod.name

        // The connection is stored and fully configured before write, because a URLConnection
        // rejects header and method changes once it has connected.
        urlConnection = connection

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }
}
