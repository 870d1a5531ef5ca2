/*
 * Downloads the undelivered push contents of a stream and returns the decoded text of each one.
 * getUndeliveredContents sends one authenticated request and parses a successful body as a JSON
 * array. It then maps each object through the decodedPushPayload extension, which Base64-decodes
 * and gunzips the object's pushPayload field into UTF-8 text. A null key gives an empty list
 * without any request. Transport errors are rethrown unchanged, and a non-success response becomes
 * a StatusCodeException carrying the HTTP code.
 */
package com.zaltevo.engage.core.network.undeliveredcontent

import android.util.Base64
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.network.AuthHeaders
import com.zaltevo.engage.core.repo.UndeliveredContentNetwork
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.log.L
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.annotation.Single
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

@Single
internal class UndeliveredContentRepository(
    private val api: UndeliveredContentDTO,
) : UndeliveredContentNetwork {
    override fun getUndeliveredContents(
        streamId: String,
        key: String?,
    ): List<String> {
        // Because this returns an empty list, a caller cannot tell a missing key apart from a
        // stream that has no contents.
        key ?: run {
            L.e("Api key is null, can't get undelivered contents")
            return emptyList()
        }

        val response = try {
            api.getUndeliveredContents(streamId = streamId, headers = AuthHeaders.build(key)).execute()
        } catch (t: Throwable) {
            t.printStackTrace()
            throw t
        }
        if (response.isSuccessful) {
            // A null body throws UnknownStatusException, and body text that is not a JSON array
            // makes the JSONArray constructor throw JSONException.
            val pushRequest = response.body()?.string()?.let { JSONArray(it) }
                ?: throw EngageStatusException.UnknownStatusException("Null undelivered content")

            val pushPayloads = ArrayList<String>()
            for (i in 0 until pushRequest.length()) {
                val item = pushRequest.getJSONObject(i)
                L.d(item.toString(4), true)
                // A payload that fails to inflate adds an empty string, so the result keeps one
                // entry for each array item.
                pushPayloads.add(item.decodedPushPayload)
            }
            return pushPayloads
        }
        L.e("(${response.code()}) Undelivered Contents could not be downloaded.\n ${response.errorBody()?.string()}")
        val msg = response.message()
        L.e(msg)
        throw EngageStatusException.StatusCodeException(msg, response.code())
    }

    // The push payload is Base64-encoded gzip data; an empty string is returned if it can't be inflated.
    private val JSONObject.decodedPushPayload: String
        get() {
            var payloadText: String
            // Decoding runs outside the try, so a malformed Base64 string or a missing pushPayload
            // key throws out of the whole fetch instead of yielding an empty string.
            val base64DecodedBytes = Base64.decode(getString("pushPayload"), Base64.DEFAULT)
            try {
                val byteArrayInputStream = ByteArrayInputStream(base64DecodedBytes)
                val gzipInputStream = GZIPInputStream(byteArrayInputStream)
                val resultBytes = ByteArrayOutputStream()
                val buffer = ByteArray(1024 * 4)
                var length: Int
                // read returns -1 at end of stream, which ends the loop.
                while (gzipInputStream.read(buffer).also { length = it } > 0) {
                    resultBytes.write(buffer, 0, length)
                }
                gzipInputStream.close()
                val inflatedBytes = resultBytes.toByteArray()
                payloadText = String(inflatedBytes, ThreadHelper.UTF8)
                byteArrayInputStream.close()
                resultBytes.close()
            } catch (t: Throwable) {
                L.e(t.message, t)
                payloadText = ""
            }
            return payloadText
        }
}
