package com.zaltevo.engage.core.util

import android.content.Context
import com.zaltevo.engage.core.repo.PreferencesStore
import java.util.UUID

/**
 * The store behind [PreferencesStore]. Values are kept under the keys of [PreferenceHelper]; each
 * setter is paired with the getter its callers read the value back with.
 */
class Preferences : PreferencesStore {

    private fun Context.prefs() =
        applicationContext.getSharedPreferences(ENGAGE_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

    private fun Context.configPrefs() =
        applicationContext.getSharedPreferences(ENGAGE_APPLICATION_CONFIGURATION_KEY, Context.MODE_PRIVATE)

    /**
     * Marks Firebase as set up by the host (FlutterFire), so the SDK creates no default
     * FirebaseApp of its own.
     */
    fun initialize(context: Context) {
        context.prefs().edit().putBoolean(KEY_CONFIGURED, true).apply()
    }

    override fun isConfigured(context: Context) = context.prefs().getBoolean(KEY_CONFIGURED, false)

    // Token metadata, read back with getTokenMetadataJson.
    override fun saveTokenMetadataJson(context: Context, json: String) = PreferenceHelper.setOldValues(context, json)

    override fun getTokenMetadataJson(context: Context): String? = PreferenceHelper.getOldValues(context)

    // Marks the database as rebuilt after a reinstall, read back with getIsBuilt.
    override fun saveIsBuilt(context: Context) = PreferenceHelper.saveIsBuilt(context)

    override fun getIsBuilt(context: Context) = PreferenceHelper.getIsBuilt(context)

    // The push token, read back with getStoredToken.
    override fun saveStoredToken(context: Context, token: String) =
        PreferenceHelper.setToken(context, token)

    override fun getStoredToken(context: Context): String? = PreferenceHelper.getToken(context)

    // The API key from a completed challenge, read back with getBearer.
    override fun saveApiKey(context: Context, apiKey: String) =
        PreferenceHelper.setAPIKey(context, apiKey)

    fun getBearer(context: Context) = PreferenceHelper.getAPIKey(context)

    /**
     * The telemetry (beacon) id, stored with saveTelemetryId; one is made on first read.
     */
    override fun getTelemetryId(context: Context): String =
        PreferenceHelper.getTelemetryId(context) ?: UUID.randomUUID().toString().also {
            saveTelemetryId(context, it)
        }

    override fun saveTelemetryId(context: Context, id: String) =
        PreferenceHelper.setTelemetryId(context, id)

    // Whether display permissions were granted at the last check, read back with
    // permissionsWereGranted.
    override fun setPermissionsGranted(status: Boolean, context: Context) =
        PreferenceHelper.setHadPermissions(context, status)

    fun permissionsWereGranted(context: Context) = PreferenceHelper.getHadPermissions(context)

    override fun getPlatformIdentifier(context: Context) = PreferenceHelper.getPlatformId(context) ?: ""

    // The platform identifier from a completed challenge, kept where getPlatformIdentifier reads it.
    override fun getCarrierInfo(context: Context): String? = PreferenceHelper.getPlatformId(context)

    override fun saveCarrierInfo(context: Context, carrierInfo: String) =
        PreferenceHelper.setPlatformId(context, carrierInfo)

    override fun setEnabled(enabled: Boolean, context: Context) = PreferenceHelper.setIsEnabled(context, enabled)

    override fun isEnabled(context: Context) = PreferenceHelper.getIsEnabled(context)

    fun saveDeviceId(context: Context, id: String) = PreferenceHelper.setDeviceId(context, id)

    // Read by RemoteConfigWorkScheduler to tell whether a worker's configuration changed.
    fun saveDailyConfig(context: Context, config: String) {
        context.configPrefs().edit().putString(KEY_DAILY_WORKER_CONFIG, config).apply()
    }

    fun saveCleanConfig(context: Context, config: String) {
        context.configPrefs().edit().putString(KEY_CLEAN_WORKER_CONFIG, config).apply()
    }

    private companion object {
        const val ENGAGE_SHARED_PREFERENCES_KEY = "cyd_storage"
        const val ENGAGE_APPLICATION_CONFIGURATION_KEY = "CYD_APPLICATION_CONFIGURATION"
        const val KEY_CONFIGURED = "engage_configured"
        const val KEY_DAILY_WORKER_CONFIG = "daily_worker_config"
        const val KEY_CLEAN_WORKER_CONFIG = "clean_worker_config"
    }
}
