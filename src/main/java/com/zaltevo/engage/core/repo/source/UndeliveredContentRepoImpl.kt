/*
 * Fetches undelivered content items as JSON strings, turns the "data" object of each into a flat
 * string map, and maps any failure to an EngageError.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.IUndeliveredContentRepo
import com.zaltevo.engage.core.repo.IUndeliveredContentNetwork
import java.net.SocketTimeoutException
import org.json.JSONObject

internal class UndeliveredContentRepoImpl(
    private val contentNetwork: IUndeliveredContentNetwork
) : IUndeliveredContentRepo {

    @Throws(EngageError.ConnectionTimeout::class, EngageError.OtherError::class)
    override fun getUndeliveredContents(
        pushToken: String?,
        apiKey: String?
    ): List<Map<String, String>> {
        return try {
            val undeliveredContents =
                contentNetwork.getUndeliveredContents(pushToken, apiKey)
            undeliveredContents.map { content ->
                val map = mutableMapOf<String, String>()
                // A missing "data" object or an unparsable item throws and ends up as OtherError,
                // so one bad item fails the whole list; non-string values come back in their
                // string form.
                val contentJson = JSONObject(content).getJSONObject("data")
                val iterator = contentJson.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = contentJson.getString(key)
                    map[key] = value
                }
                map
            }
        } catch (e: SocketTimeoutException) {
            throw EngageError.ConnectionTimeout(e.message)
        } catch (e: Throwable) {
            throw EngageError.OtherError(e.message)
        }

    }
}
