/*
 * Local token state for the token refresh flow. didTokenValuesChanged compares a TokenRepoModel
 * against values stored through setOldValues, and both may throw JSONException.
 * isAnyNumberVerified may throw EngageInternalException.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.repo.model.TokenRepoModel
import com.zaltevo.engage.core.util.exception.EngageInternalException
import org.json.JSONException

interface ITokenLocal {
    @Throws(JSONException::class)
    fun didTokenValuesChanged(context: Context, tokenModel: TokenRepoModel): Boolean
    @Throws(JSONException::class)
    fun setOldValues(context: Context, tokenModel: TokenRepoModel)
    fun isEnabled(context: Context): Boolean
    @Throws(EngageInternalException::class)
    fun isAnyNumberVerified(context: Context): Boolean
    fun setHadPermissions(context: Context, hasPermissions: Boolean)
    fun saveToken(context: Context, token: String)
    /**
     * Returns an empty string instead of null, so callers test for emptiness rather than for null.
     */
    fun getApiKeyOrEmpty(context: Context): String
    fun getPlatformId(context: Context): String?
    fun getToken(context: Context): String?
}
