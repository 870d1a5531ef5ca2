/*
 * Network call that refreshes an API key and reports the outcome through success or failure
 * callbacks.
 */
package com.zaltevo.engage.core.repo

interface IApiRefreshNetwork {
  @Throws(Throwable::class)
  fun refreshApi(
    apiKey: String,
    onSuccess: (responseBody: String) -> Unit,
    onFailure: (code: Int, responseBody: String) -> Unit
  )
}
