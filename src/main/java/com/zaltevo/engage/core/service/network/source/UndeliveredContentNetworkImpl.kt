package com.zaltevo.engage.core.service.network.source

import android.util.Base64

import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.IUndeliveredContentNetwork
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.IOUtil
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.SyncHttpClient

import cz.msebera.android.httpclient.Header

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.SocketTimeoutException
import java.util.zip.GZIPInputStream

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches the undelivered push payloads for this device and returns each as a decoded string.
 */
internal class UndeliveredContentNetworkImpl constructor() : Client(), IUndeliveredContentNetwork {

  @Throws(SocketTimeoutException::class, EngageError::class)
  override fun getUndeliveredContents(pushToken: String?, apiKey: String?): List<String> {
    // With no push token the bare URL is requested, without a query string.
    val url = NetworkConnection.undeliveredContentUrl + if (pushToken != null) "?pushToken=${pushToken}" else ""
    val list = mutableListOf<String>()
    // SyncHttpClient blocks until the handler has run, so list is fully filled by the time it is
    // returned.
    val httpClient = SyncHttpClient()
    httpClient.setLoggingEnabled(false)
    httpClient.addHeader("Content-Type", "application/json")
    apiKey?.let {
      httpClient.addHeader("Authorization", getBearer(it))
    }
    prepareLooper()
    // A failure is kept and thrown once the call returns: thrown inside the handler, loopj wraps
    // it and calls onFailure again with status 0 and no body.
    var failure: EngageError? = null
    httpClient.get(url, object : JsonHttpResponseHandler() {
      override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray?) {
        // Thrown from inside the handler, so an empty body surfaces as an error rather than an
        // empty list.
        response ?: throw EngageError.OtherError("Null Content")
        L.v(response.length().toString() + " undelivered content data are downloaded")

        // iterate on json array, get each content and add it to the list
        response.run {
          // Order of the returned list follows the order of the JSON array.
          repeat(length()) {
            // create json object contain content, and other info
            val contentObj: JSONObject = getJSONObject(it)
            L.d(contentObj.toString(4), true)

            // decode base 64, and unzip data then add the content to the list
            val gzippedData: ByteArray = Base64.decode(contentObj.getString("pushPayload"), Base64.DEFAULT)
            // A payload that fails to unzip still adds an entry, as an empty string, so list size
            // always equals the array length.
            list.add(unzipString(gzippedData))
          }
        }
      }

      override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
        // Any non-2xx response becomes FailedResponse carrying the body and status code.
        failure = EngageError.FailedResponse(responseString, statusCode)
      }

      // A timeout, a dropped connection or an error with a JSON body (or none) arrives here.
      override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        failure = EngageError.FailedResponse(errorResponse?.toString() ?: throwable?.message, statusCode)
      }

      override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
        failure = EngageError.FailedResponse(errorResponse?.toString() ?: throwable?.message, statusCode)
      }
    })
    failure?.let { throw it }
    return list
  }

  /**
   * Never throws. Any decode or read failure is logged and yields "".
   */
  private fun unzipString(zipped: ByteArray): String {
    var string = ""
    try {
      val bais = ByteArrayInputStream(zipped)
      val gZIPInputStream = GZIPInputStream(bais)
      val byteArrayOutputStream = ByteArrayOutputStream()
      IOUtil.copyStreams(gZIPInputStream, byteArrayOutputStream)
      gZIPInputStream.close()
      // Bytes are read as UTF-8 regardless of what the payload declares.
      string = String(byteArrayOutputStream.toByteArray(), Globals.UTF8)
      bais.close()
      byteArrayOutputStream.close()
    } catch (e: Throwable) {
      L.e(e.message, e)
    }
    return string
  }
}
