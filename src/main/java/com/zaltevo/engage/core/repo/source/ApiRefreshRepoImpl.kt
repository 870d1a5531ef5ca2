/*
 * Refreshes the stored API key. It reads the current key locally, sends it through the network
 * layer, and on success stores the apiKey field parsed from the JSON response body.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.IApiRefreshRepo
import com.zaltevo.engage.core.repo.IApiRefreshLocal
import com.zaltevo.engage.core.repo.IApiRefreshNetwork
import com.zaltevo.engage.core.util.log.L
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class ApiRefreshRepoImpl(
  private val network: IApiRefreshNetwork,
  private val local: IApiRefreshLocal
) : IApiRefreshRepo {

  @Throws(EngageError::class)
  override fun refreshApi(context: Context) {
    // An empty string is sent when no key has been stored yet.
    val currentApiKey = local.getApiKeyOrEmpty(context)
    network.refreshApi(
      currentApiKey,
      onSuccess = { newApiKey ->
        try {
          val json = JSONObject(newApiKey)
          local.setApiKey(context, json.getString("apiKey"))
        } catch (e: JSONException) {
          // A body that is not JSON, or has no string apiKey, is logged and then rethrown from
          // inside the callback as EngageError.OtherError.
          L.e("Error parsing success response", e)
          throw EngageError.OtherError(e.message)
        }
      },
      onFailure = { code: Int, responseBody: String ->
        when (code) {
          // A 400 is treated as an already-refreshed key and only logged. Any other code, such as
          // 401 or 500, throws EngageError.FailedResponse carrying the body and code.
          HttpURLConnection.HTTP_BAD_REQUEST -> L.d("Api key already refreshed.")
          else -> throw EngageError.FailedResponse(responseBody, code)
        }
      })
  }
}
