/*
 * Performs push-message requests in the constructor: POST and GET each have their own setup, the
 * payload is written when present, and notifyListener then reports the result. The GET setup asks
 * for gzip and sends device details in custom headers. responseOK is overridden so that a gzip
 * body is unpacked and decoded before it reaches the callbacks, with the inherited reader used on
 * any error.
 */
package com.zaltevo.engage.core.service.network

import android.os.Build
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.service.network.NetworkConnectionFactory.ConnectionMethod
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.IOUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ProtocolException
import java.util.zip.GZIPInputStream

class PushMessageHandlerConnection @Throws(IOException::class) constructor(connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) : BaseConnection(connectionMethod, url, apiKey, onSuccess, onFailure) {

    init {
        // Only POST and GET have a builder; for PUT neither runs, and this class sets no
        // connection of its own.
        if (connectionMethod == ConnectionMethod.POST) {
            buildConnectionPOST()
        } else if (connectionMethod == ConnectionMethod.GET) {
            buildConnectionGET()
        }

        if (withPayload != null) {
            write(withPayload)
        }

        notifyListener()
    }

    @Throws(IOException::class)
    private fun buildConnectionGET() {
        val connection = getConnection(url)

        if (apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        // Because gzip is requested here, responseOK checks Content-Encoding and unpacks the body
        // itself.
        connection.setRequestProperty("Accept-Encoding", "gzip")
        connection.setRequestProperty(HEADER_OS, "android")
        connection.setRequestProperty(HEADER_OS_VERSION, Build.VERSION.RELEASE)
        connection.setRequestProperty(HEADER_SDK_VERSION, EngageApp.sdkVersion)
        connection.setRequestProperty(HEADER_SCREEN_DPI, EngageApp.instance.dpi.toString())
        connection.requestMethod = connectionMethod.name
        connection.doInput = true
        connection.doOutput = false
        connection.connectTimeout = CONNECT_TIMEOUT
        connection.readTimeout = READ_TIMEOUT

        urlConnection = connection
    }

    @Throws(ProtocolException::class)
    private fun buildConnectionPOST() {
        val connection = getConnection(url)

        connection.setRequestProperty("Content-Type", "application/json")
        if (apiKey != null) {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
        }
        connection.requestMethod = connectionMethod.name
        connection.doInput = true
        connection.doOutput = true
        // Unlike the GET path, only the connect timeout is set here; the read timeout keeps
        // whatever value getConnection left.
        connection.connectTimeout = CONNECT_TIMEOUT

        urlConnection = connection
    }

    /**
     * Copies the whole body into memory, then decodes it with Globals.UTF8; any failure, such as a
     * malformed gzip stream, drops to the inherited reader.
     */
    override fun responseOK(): String? {
        try {
            val outputBuffer = ByteArrayOutputStream()
            val inputStream: InputStream? = urlConnection?.getInputStream()

            if (inputStream != null) {
                // Only a body the server sent gzip-encoded is unpacked; any other is read as it is.
                val gz = if ("gzip".equals(urlConnection?.contentEncoding, true)) GZIPInputStream(inputStream) else inputStream
                gz.use {
                    IOUtil.copyStreams(it, outputBuffer)
                }

                inputStream.close()
            }
            // A null input stream yields an empty string here rather than a fallback.
            return String(outputBuffer.toByteArray(), Globals.UTF8)
        } catch (t: Throwable) {
            // fall back to the default response reading
        }
        return super.responseOK()
    }

    /**
     * Names of the custom device headers, sent only on GET requests.
     */
    private companion object {
        const val HEADER_OS = "cyd-os"
        const val HEADER_SCREEN_DPI = "cyd-dpi"
        const val HEADER_SDK_VERSION = "cyd-sdk-version"
        const val HEADER_OS_VERSION = "cyd-os-version"
    }

}
