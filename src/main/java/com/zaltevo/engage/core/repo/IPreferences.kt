/*
 * Persistent store for SDK state such as config, enabled and built flags, tokens and ids, call
 * state, a permission flag, old values, incoming calls and the API key. Every accessor takes a
 * Context.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.config.EngageConfig

interface IPreferences {
    fun saveConfig(context: Context, config: EngageConfig)
    fun getIsBuilt(context: Context): Boolean
    fun saveIsBuilt(context: Context)
    fun getIsEnabled(context: Context): Boolean
    fun setIsEnabled(context: Context, isEnabled: Boolean)
    fun getToken(context: Context): String?
    fun setToken(context: Context, token: String)
    fun setTelemetryId(context: Context, id: String)
    fun getTelemetryId(context: Context): String?
    fun getDeviceId(context: Context): String?
    fun setDeviceId(context: Context, id: String)
    fun getPlatformId(context: Context): String?
    fun setPlatformId(context: Context, id: String)
    fun setCallState(context: Context, newState: String?)
    fun getCallState(context: Context): String?
    fun setHadPermissions(context: Context, hadPermissions: Boolean)
    fun getHadPermissions(context: Context): Boolean
    fun saveRefreshWorkRunningFirstTime(context: Context, isFirstTime: Boolean)
    fun getRefreshWorkRunningFirstTime(context: Context): Boolean
    /**
     * Returns a non-null String that setOldValues writes; ITokenLocal builds its change check on a
     * value of the same name.
     */
    fun getOldValues(context: Context): String
    fun setOldValues(context: Context, oldValues: String)
    fun addIncomingCall(context: Context, number: String)
    fun clearIncomingCalls(context: Context)
    fun getIncomingCalls(context: Context): List<String>
    /**
     * Accepts null: UnregisterUseCase passes null when no registration remains.
     */
    fun setAPIKey(context: Context, key: String?)
    /**
     * Returns a non-null String; UploadImmediateTelemetryEventsUseCase treats an empty value as
     * having no key and skips sending.
     */
    fun getAPIKey(context: Context): String
}
