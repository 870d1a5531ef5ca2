/*
 * Wraps one HttpURLConnection for subclasses, which open urlConnection and may write a body before
 * calling notifyListener. notifyListener sends 200 or 202 to onSuccess and every other code to
 * onFailure, then disconnects. The response objects read headers and the status code live from
 * urlConnection. The body is read only on first access of response.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.IOUtil
import com.zaltevo.engage.core.util.log.L
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

open class BaseConnection @Throws(SocketTimeoutException::class) constructor(
  protected val connectionMethod: NetworkConnectionFactory.ConnectionMethod,
  protected val url: String,
  protected val apiKey: String? = null,
  private val onSuccess: (IConnectionSuccessResponse) -> Unit,
  private val onFailure: (IConnectionFailureResponse) -> Unit
) {
  protected companion object {
    const val HEADER_REFRESH_API_KEY = "x-cyd-refresh-key"
    const val HEADER_REFRESH_REQ_IDS = "X-cyd-requestid"

    const val CONNECT_TIMEOUT = 15_000
    const val READ_TIMEOUT = 25_000

    @Throws(IOException::class)
    fun getConnection(url: String): HttpURLConnection {
      // The cast means an http URL throws ClassCastException instead of returning a connection.
      return URL(url).openConnection() as HttpsURLConnection
    }
  }

  /**
   * Stays null until a subclass opens it. Until then the accessors yield null, an empty body, or 0
   * for the status code.
   */
  protected var urlConnection: HttpURLConnection? = null

  /**
   * Gets the http response message from an android HttpUrlConnection
   *
   * @return http response message
   */
  fun getResponseMessage() = urlConnection?.responseMessage

  /**
   * Any failure while reading is logged and yields null. A null connection yields an empty string
   * instead.
   */
  protected open fun responseOK(): String? {
    var response: String? = null
    try {
      val baos = ByteArrayOutputStream()
      urlConnection
        ?.inputStream
        ?.let { inputStream ->
          IOUtil.copyStreams(inputStream, baos)
          inputStream.close()
        }
      response = String(baos.toByteArray(), Globals.UTF8)
      baos.close()
    } catch (e: Throwable) {
      L.e(e)
    }
    return response
  }

  /**
   * Unlike responseOK, read errors propagate to the caller. A missing error stream gives an empty
   * string.
   */
  protected fun responseError(): String {
    val baos = ByteArrayOutputStream()
    urlConnection
      ?.errorStream
      ?.let { errorStream ->
        IOUtil.copyStreams(errorStream, baos)
        errorStream.close()
      }
    val response = String(baos.toByteArray(), Globals.UTF8)
    baos.close()
    return response
  }

  private fun disconnect() {
    urlConnection?.disconnect()
  }

  /**
   * The stream is closed after writing, so the whole body must be passed in one call.
   */
  protected fun write(data: ByteArray) {
    urlConnection
      ?.outputStream
      ?.let { outputStream ->
        outputStream.write(data)
        outputStream.close()
      }
  }

  fun getAPIKeyHeaderField() = urlConnection?.getHeaderField(HEADER_REFRESH_API_KEY)

  /**
   * All values sent under the request-id header, or null when that header is absent.
   */
  fun getRequestIds() = urlConnection
    ?.headerFields
    ?.get(HEADER_REFRESH_REQ_IDS)

  fun getResponseCode() = urlConnection?.responseCode ?: 0

  protected fun notifyListener() {
    // If the connection is null it was not established successfully
    if (urlConnection != null) {
      // Only 200 and 202 count as success. For example, 201 or 204 goes to onFailure.
      if (HttpURLConnection.HTTP_OK == urlConnection!!.responseCode || HttpURLConnection.HTTP_ACCEPTED == urlConnection!!.responseCode) {
        onSuccess(object : IConnectionSuccessResponse {
          // SYNCHRONIZED mode reads the body at most once, even when several threads access
          // response.
          private val okResp by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            responseOK()
          }

          override val apiKeyHeaderField
            get() = getAPIKeyHeaderField()
          override val requestIds: List<String>?
            get() = getRequestIds()
          override val response
            get() = okResp
          override val responseCode
            get() = getResponseCode()

        })
      } else {
        onFailure(object : IConnectionFailureResponse {
          // Default lazy mode is also synchronized, so the error body is read only once.
          private val errorResp by lazy {
            responseError()
          }

          override val requestIds
            get() = getRequestIds()
          override val response
            get() = errorResp
          override val responseCode
            get() = getResponseCode()
          override val responseMessage
            get() = getResponseMessage()
        })
      }
      // Runs after whichever callback fired. Neither lazy body is read until its response property
      // is first accessed.
      disconnect()
    } else {
      L.e("Connection is not established successfully")
    }
  }

}
