/*
 * Reads and writes the API key through the injected preferences, adding no logic of its own.
 */
package com.zaltevo.engage.core.data.source

import android.content.Context
import com.zaltevo.engage.core.repo.IApiRefreshLocal
import com.zaltevo.engage.core.repo.IPreferences

internal class ApiRefreshLocalImpl constructor(
        private val prefs: IPreferences
    ) : IApiRefreshLocal {

    override fun getApiKeyOrEmpty (context: Context) : String = prefs.getAPIKey(context)

    override fun setApiKey (context: Context, apiKey: String) {
        // The write hands over the application context instead of the caller's context.
        prefs.setAPIKey(context.applicationContext, apiKey)
    }

}
