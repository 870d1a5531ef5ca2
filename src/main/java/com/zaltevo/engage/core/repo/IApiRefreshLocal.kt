/*
 * Local storage contract: read the API key, or an empty string, and store a new one.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

interface IApiRefreshLocal {
  fun getApiKeyOrEmpty(context: Context): String

  fun setApiKey(
    context: Context,
    apiKey: String
  )
}
