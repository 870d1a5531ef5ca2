/*
 * Persists the library's small settings in four private SharedPreferences files, each opened
 * through the application context on every access. The main file holds flags, identifiers, call
 * state and the comma-joined list of incoming calls, while separate files hold the token, the
 * rebuilt flag and configuration values. Each setter edits and applies at once, so reads in the
 * same process see the new value before it reaches disk. Getters fall back to a fixed default when
 * a key is absent.
 */
package com.zaltevo.engage.core.util

import android.content.Context
import android.content.SharedPreferences

import com.zaltevo.engage.core.config.EngageConfig
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.log.L

import java.util.Objects

internal object PreferenceHelper : IPreferences {

    private const val ENGAGE_SHARED_PREFERENCES_KEY = "cyd_storage"
    private const val PREFERENCES_OLD_VALUES = "${ENGAGE_SHARED_PREFERENCES_KEY}_oldValues"
    private const val PREFERENCES_IS_ENABLED = "${ENGAGE_SHARED_PREFERENCES_KEY}_isEnabled"
    private const val PREFERENCES_API_KEY = "${ENGAGE_SHARED_PREFERENCES_KEY}_apiKey"
    private const val PREFERENCES_PLATFORM_ID = "engage_platform_id"
    private const val PREFERENCES_HAD_PERMISSIONS = "engage_had_permissions"
    private const val PREFERENCES_PHONE_STATE = "engage_phone_state"
    private const val PREFERENCES_DEVICE_ID = "engage_device_id"
    /**
     * Holds every stored incoming call as one string joined with the separator below, so a value
     * that itself contains a comma reads back as two entries.
     */
    private const val PREFERENCES_INCOMING_CALLS = "_engage_incoming_calls_"
    private const val PREFERENCES_INCOMING_CALLS_SEPARATOR = ","
    private const val PREFERENCES_REFRESH_WORK_FIRST = "engage_refresh_work_first"
    private const val CLEAN_AND_REBUILD_STORAGE_NAME = "clean_and_rebuild_db"
    private const val CLEAN_AND_REBUILD_STORAGE_KEY = "is_db_rebuilt"
    private const val TOKEN_STORAGE_KEY = "tokenstorage"
    private const val ENGAGE_APPLICATION_CONFIGURATION_KEY = "CYD_APPLICATION_CONFIGURATION"

    /**
     * Shared by saveConfig and the telemetry-id methods, so either one overwrites the value the
     * other wrote.
     */
    private const val KEY_BEACON_ID = "beaconIdentifier"
    private const val KEY_CONFIG = "config"
    private const val KEY_APP_ID = "appId"
    private const val KEY_INTERNAL_FIREBASE = "useCallerYDFirebaseServer"
    private const val KEY_TOKEN_TYPE = "tokenType"
    private const val TOKEN_STORAGE_KEY_KEY = "token"
    private const val KEY_CHALLENGE_TYPE = "challengeType"
    private const val KEY_CLEANUP_INTERVAL = "cleanupInterval"

    /**
     * Resolved on each use through applicationContext, so any Context a caller passes maps to the
     * same file.
     */
    private val Context.prefs: SharedPreferences
        get() = applicationContext.getSharedPreferences(
            ENGAGE_SHARED_PREFERENCES_KEY,
            Context.MODE_PRIVATE
        )

    override fun setOldValues(context: Context, oldValues: String) {
        context.prefs.edit().putString(PREFERENCES_OLD_VALUES, oldValues).apply()
    }

    override fun getOldValues(context: Context) =
        context.prefs.getString(PREFERENCES_OLD_VALUES, "") ?: ""

    override fun setIsEnabled(context: Context, isEnabled: Boolean) {
        try {
            context.prefs.edit().putBoolean(PREFERENCES_IS_ENABLED, isEnabled).apply()
        } catch (e: ClassCastException) {
            context.prefs.edit().putString(
                    PREFERENCES_IS_ENABLED,
                    isEnabled.toString()
            ).apply()
        }
    }

    /**
     * Reads the flag as a Boolean; when the stored value has another type getBoolean throws
     * ClassCastException and the value is read as text instead. Example: text "false" gives false,
     * an absent key gives true, and any text other than "true" (ignoring case) gives false.
     */
    override fun getIsEnabled(context: Context) =
        try {
            context.prefs.getBoolean(PREFERENCES_IS_ENABLED, true)
        } catch (e: ClassCastException) {
            context.prefs.getString(PREFERENCES_IS_ENABLED, "true")?.toBoolean() ?: true
        }

    /**
     * Passing null removes the key, after which getAPIKey returns an empty string.
     */
    override fun setAPIKey(context: Context, key: String?) {
        context.prefs.edit().putString(PREFERENCES_API_KEY, key).apply()
    }

    override fun getAPIKey(context: Context): String {
        val key = context.prefs.getString(PREFERENCES_API_KEY, "")
        return key ?: ""
    }

    override fun getHadPermissions(context: Context): Boolean {
        return context.prefs.getBoolean(PREFERENCES_HAD_PERMISSIONS, false)
    }

    override fun setHadPermissions(context: Context, hadPermissions: Boolean) {
        context.prefs.edit().putBoolean(PREFERENCES_HAD_PERMISSIONS, hadPermissions)
            .apply()
    }

    override fun setPlatformId(context: Context, id: String) {
        context.prefs.edit().putString(PREFERENCES_PLATFORM_ID, id).apply()
    }

    override fun getPlatformId(context: Context): String? {
        return context.prefs.getString(PREFERENCES_PLATFORM_ID, null)
    }

    override fun setCallState(context: Context, newState: String?) {
        context.prefs.edit().putString(PREFERENCES_PHONE_STATE, newState).apply()
    }

    override fun getCallState(context: Context): String? {
        return context.prefs.getString(PREFERENCES_PHONE_STATE, null)
    }

    private val Context.tokenPrefs: SharedPreferences
        get() = applicationContext.getSharedPreferences(
            TOKEN_STORAGE_KEY,
            Context.MODE_PRIVATE
        )

    override fun getToken(context: Context): String? {
        Objects.requireNonNull(context, "context")
        return context.tokenPrefs.getString(TOKEN_STORAGE_KEY_KEY, null)
    }

    override fun setToken(context: Context, token: String) {
        context.tokenPrefs.edit().putString(TOKEN_STORAGE_KEY_KEY, token).apply()
    }

    private val Context.cleanRebuildPrefs: SharedPreferences
        get() = applicationContext.getSharedPreferences(
            CLEAN_AND_REBUILD_STORAGE_NAME,
            Context.MODE_PRIVATE
        )

    /**
     * Only ever writes true and nothing here resets it, so getIsBuilt stays true once this has
     * run.
     */
    override fun saveIsBuilt(context: Context) {
        context.cleanRebuildPrefs.edit().putBoolean(CLEAN_AND_REBUILD_STORAGE_KEY, true).apply()
    }

    override fun getIsBuilt(context: Context) =
        context.cleanRebuildPrefs.getBoolean(CLEAN_AND_REBUILD_STORAGE_KEY, false)

    private val Context.configPrefs: SharedPreferences
        get() = applicationContext.getSharedPreferences(
            ENGAGE_APPLICATION_CONFIGURATION_KEY,
            Context.MODE_PRIVATE
        )

    /**
     * Writes all three values in one edit so they are applied together; challengeType is stored as
     * its toString text.
     */
    override fun saveConfig(context: Context, config: EngageConfig) {
        context.configPrefs
            .edit()
            .putString(KEY_TOKEN_TYPE, config.tokenType)
            .putString(KEY_BEACON_ID, config.beaconID)
            .putString(KEY_CHALLENGE_TYPE, config.challengeType.toString())
            .apply()
    }

    override fun getTelemetryId(context: Context): String? {
        return context.configPrefs.getString(KEY_BEACON_ID, null)
    }

    override fun setTelemetryId(context: Context, id: String) {
        context.configPrefs.edit().putString(KEY_BEACON_ID, id).apply()
    }

    override fun saveRefreshWorkRunningFirstTime(context: Context, isFirstTime: Boolean) {
        context.prefs.edit().putBoolean(PREFERENCES_REFRESH_WORK_FIRST, isFirstTime)
            .apply()
    }

    /**
     * Defaults to true, so until saveRefreshWorkRunningFirstTime is called the work counts as
     * running for the first time.
     */
    override fun getRefreshWorkRunningFirstTime(context: Context): Boolean {
        return context.prefs.getBoolean(PREFERENCES_REFRESH_WORK_FIRST, true)
    }

    override fun setDeviceId(context: Context, id: String) {
        context.prefs.edit().putString(PREFERENCES_DEVICE_ID, id).apply()
    }

    override fun getDeviceId(context: Context): String? {
        return context.prefs.getString(PREFERENCES_DEVICE_ID, null)
    }

    /**
     * An absent or cleared value splits into a list holding one empty string, not an empty list:
     * "111,222" gives ["111", "222"] and "" gives [""].
     */
    override fun getIncomingCalls(context: Context): List<String> {
        return context.prefs.getString(PREFERENCES_INCOMING_CALLS, "")
            .orEmpty()
            .split(PREFERENCES_INCOMING_CALLS_SEPARATOR)
    }

    override fun addIncomingCall(context: Context, number: String) {
        // run is inline, so the return below leaves addIncomingCall itself and skips the write
        // when the number is already present; the check is an exact string match.
        val calls = getIncomingCalls(context).run {
            if (!contains(number)) {
                // Appends after existing entries, so after a clear the list is [""] and adding
                // "555" stores ",555".
                plus(number).joinToString(PREFERENCES_INCOMING_CALLS_SEPARATOR)
            } else {
                L.v("Incoming call is already known")
                return
            }
        }
        context.prefs.edit()
            .putString(PREFERENCES_INCOMING_CALLS, calls)
            .apply()
    }

    /**
     * Stores an empty string rather than removing the key; getIncomingCalls reads both cases the
     * same way.
     */
    override fun clearIncomingCalls(context: Context) {
        context.prefs.edit().putString(PREFERENCES_INCOMING_CALLS, "").apply()
    }
}
