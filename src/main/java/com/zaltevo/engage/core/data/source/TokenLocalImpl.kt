/*
 * Saves and compares the last token registration values. setOldValues stores the model as JSON in
 * preferences, and didTokenValuesChanged later checks a new model against that saved JSON field by
 * field. The other members pass straight through to preferences, except the verification check,
 * which reads the database registration statuses. A comparison can only return false after
 * setOldValues has run.
 */
package com.zaltevo.engage.core.data.source

import android.content.Context
import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.repo.ITokenLocal
import com.zaltevo.engage.core.repo.model.TokenRepoModel
import org.json.JSONArray
import org.json.JSONObject

internal class TokenLocalImpl(
    private val prefs: IPreferences,
    private val db: IDatabase
) : ITokenLocal {

    override fun didTokenValuesChanged(context: Context, tokenModel: TokenRepoModel): Boolean {
        // With nothing saved, the empty string gives null, and the values count as changed.
        val oldValues = getOldValues(context) ?: return true

        // Token, tokenType and platformIdentifier use opt lookups that accept a missing key.
        // getBoolean, getString and getJSONArray throw JSONException when their key is absent.
        return ((tokenModel.token != oldValues.optString("token", "")) ||
                (tokenModel.hasPermissions != oldValues.getBoolean("hasPermissions")) ||
                (tokenModel.enabled != oldValues.getBoolean("enabled")) ||
                (tokenModel.sdkVersion != oldValues.getString("sdkVersion")) ||
                (tokenModel.tokenType != oldValues.optString("tokenType", "")) ||
                (tokenModel.osVersion != oldValues.getString("osVersion")) ||
                !compareJSONArrays(
                    current = tokenModel.permDetailsToPermArray(),
                    saved = oldValues.getJSONArray("permissionDetails")
                ) ||
                (tokenModel.deviceId != oldValues.getString("deviceIdentifier")) ||
                (tokenModel.platformId != oldValues.optString("platformIdentifier", null)))
    }

    private fun getOldValues(context: Context): JSONObject? {
        val oldValuesString = prefs.getOldValues(context)
        return if (oldValuesString.length == 0) null else JSONObject(oldValuesString)
    }

    /**
     * Compares the arrays as sets of strings, ignoring order and duplicates: ["a","a","b"] and
     * ["b","a"] count as equal.
     */
    private fun compareJSONArrays(current: JSONArray, saved: JSONArray): Boolean {
        fun JSONArray.asList(): List<String> {
            val result = ArrayList<String>()
            for (i in 0 until this.length()) {
                this.getString(i).also { result.add(it) }
            }
            return result
        }
        val currentList = current.asList()
        val savedList = saved.asList()
        return currentList.containsAll(savedList) && savedList.containsAll(currentList)
    }

    override fun isEnabled(context: Context): Boolean {
        return prefs.getIsEnabled(context)
    }

    override fun setHadPermissions(context: Context, hasPermissions: Boolean) {
        prefs.setHadPermissions(context, hasPermissions)
    }

    override fun setOldValues(context: Context, tokenModel: TokenRepoModel) {
        val json = tokenModel.toJson(context).toString()
        prefs.setOldValues(context, json)
    }

    override fun isAnyNumberVerified(context: Context): Boolean {
        // Returns true as soon as any registration status entry exists, whatever it holds, even a
        // null entry.
        return db.getRegistrationStatuses().isNotEmpty()
    }

    override fun getApiKeyOrEmpty(context: Context): String {
        return prefs.getAPIKey(context)
    }
    override fun saveToken(context: Context, token: String) {
        prefs.setToken(context, token)
    }

    override fun getToken(context: Context): String? = prefs.getToken(context)

    override fun getPlatformId(context: Context): String? {
        return prefs.getPlatformId(context)
    }
}
