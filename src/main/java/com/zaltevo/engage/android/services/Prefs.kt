/*
 * Persists app-wide flags and strings in one private SharedPreferences file, among them EULA
 * acceptance, setup state, endpoint, challenge and permission types, registration markers and the
 * last version code. Every setter writes one key through apply(), and every getter reads that key
 * back with a fixed default. The only order callers rely on is writing a value before expecting to
 * read it back.
 */
package com.zaltevo.engage.android.services

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    /**
     * Name of the preferences file itself; the other constants are keys inside it, and renaming
     * any of them leaves previously stored values unread, so the getters fall back to their
     * defaults.
     */
    private const val PREFERENCES_KEY = "_engage_app_prefs_"
    private const val EULA_ACCEPTED = "_engage_app_eula_accepted_"
    private const val FEATURE_SEEN = "_engage_app_feature_seen_"
    private const val NUMBER_BY_USER = "_engage_app_number_by_user_"
    private const val IS_ALL_SET = "_engage_app_is_all_set_"
    private const val PREFERENCES_ENDPOINT = "engage_app_endpoint_"
    private const val CHALLENGE_TYPE = "_engage_app_challenge_type"
    private const val PERMISSION_TYPE = "_engage_app_permission_type"
    private const val DEVICE_REGISTRATION_US = "_engage_app_device_registration_for_lookup"
    private const val HAS_UPDATED_IRELANDENDPOINT = "_engage_app_has_updated_ireland_endpoint_"
    private const val UPDATE_REGISTRATION_PROCESS = "engage_app_us_and_ireland_"
    private const val HANDLE_UPGRADE_SCENARIO_255_REFLECTION_TO_CONFIG_OVERRIDE =
        "_engage_app_has_handled_upgrade_scenario_255_reflection_to_config_override_"
    private const val VERSION_CODE = "_engage_app_version_code_"

    /**
     * MODE_PRIVATE limits the file to this app, and getSharedPreferences returns the same cached
     * instance per file name within a process, so fetching it on every access does not reopen the
     * file.
     */
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
    }

    fun setEulaAccepted(
        context: Context,
        accepted: Boolean,
    ) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter sees the new value, but a process killed right afterwards may lose it.
        getPrefs(context)
            .edit()
            .putBoolean(EULA_ACCEPTED, accepted)
            .apply()
    }

    fun getEulaAccepted(context: Context): Boolean {
        return getPrefs(context).getBoolean(EULA_ACCEPTED, false)
    }

    fun setFeatureSeen(
        context: Context,
        seen: Boolean,
    ) {
        getPrefs(context)
            .edit()
            .putBoolean(FEATURE_SEEN, seen)
            .apply()
    }

    fun getFeatureSeen(context: Context): Boolean {
        return getPrefs(context).getBoolean(FEATURE_SEEN, false)
    }

    fun setNumberByUser(
        context: Context,
        number: String,
    ) {
        getPrefs(context)
            .edit()
            .putString(NUMBER_BY_USER, number)
            .apply()
    }

    fun getNumberByUser(context: Context): String {
        // getString is nullable on the platform side, so the elvis keeps the result non-null; an
        // unset number reads as an empty string.
        return getPrefs(context).getString(NUMBER_BY_USER, "") ?: ""
    }

    fun setAllSet(
        context: Context,
        allSet: Boolean,
    ) {
        getPrefs(context)
            .edit()
            .putBoolean(IS_ALL_SET, allSet)
            .apply()
    }

    fun getAllSet(context: Context): Boolean {
        // As with the other Boolean getters, false means either an explicitly stored false or a
        // key never written.
        return getPrefs(context).getBoolean(IS_ALL_SET, false)
    }

    fun saveEndPoint(
        context: Context,
        endPoint: String,
    ) {
        getPrefs(context)
            .edit()
            .putString(PREFERENCES_ENDPOINT, endPoint)
            .apply()
    }

    fun getEndPoint(context: Context): String {
        // An empty result means no endpoint has been saved yet.
        return getPrefs(context).getString(PREFERENCES_ENDPOINT, "") ?: ""
    }

    fun saveRegistrationSeparationUpdateInfo(
        context: Context,
        updated: Boolean,
    ) {
        getPrefs(context)
            .edit()
            .putBoolean(UPDATE_REGISTRATION_PROCESS, updated)
            .apply()
    }

    fun getRegistrationSeparationUpdateInfo(context: Context): Boolean {
        return getPrefs(context).getBoolean(UPDATE_REGISTRATION_PROCESS, false)
    }

    fun setChallengeType(
        context: Context,
        challengeType: String,
    ) {
        getPrefs(context)
            .edit()
            .putString(CHALLENGE_TYPE, challengeType)
            .apply()
    }

    fun getChallengeType(context: Context): String {
        // Challenge and permission types are stored as free strings, and no value is checked here.
        return getPrefs(context).getString(CHALLENGE_TYPE, "") ?: ""
    }

    fun setPermissionType(
        context: Context,
        permissionType: String,
    ) {
        getPrefs(context)
            .edit()
            .putString(PERMISSION_TYPE, permissionType)
            .apply()
    }

    fun getPermissionType(context: Context): String {
        return getPrefs(context).getString(PERMISSION_TYPE, "") ?: ""
    }

    fun saveDeviceRegistrationInUs(
        context: Context,
        registered: Boolean,
    ) {
        getPrefs(context)
            .edit()
            .putBoolean(DEVICE_REGISTRATION_US, registered)
            .apply()
    }

    fun getDeviceRegistrationInUs(context: Context): Boolean {
        return getPrefs(context).getBoolean(DEVICE_REGISTRATION_US, false)
    }

    fun saveHasUpdatedEndpointToIreland(
        context: Context,
        updated: Boolean,
    ) {
        getPrefs(context)
            .edit()
            .putBoolean(HAS_UPDATED_IRELANDENDPOINT, updated)
            .apply()
    }

    fun getHasUpdatedEndpointToIreland(context: Context): Boolean {
        return getPrefs(context).getBoolean(HAS_UPDATED_IRELANDENDPOINT, false)
    }

    /**
     * Only ever stores true, and nothing in this object clears the flag once it is set.
     */
    fun saveHandled255Upgrade(context: Context) {
        getPrefs(context)
            .edit()
            .putBoolean(HANDLE_UPGRADE_SCENARIO_255_REFLECTION_TO_CONFIG_OVERRIDE, true)
            .apply()
    }

    fun getHasHandled255Upgrade(context: Context): Boolean {
        return getPrefs(context).getBoolean(
            HANDLE_UPGRADE_SCENARIO_255_REFLECTION_TO_CONFIG_OVERRIDE,
            false,
        )
    }

    fun setVersionCode(
        context: Context,
        versionCode: Int,
    ) {
        getPrefs(context)
            .edit()
            .putInt(VERSION_CODE, versionCode)
            .apply()
    }

    fun getVersionCode(context: Context): Int {
        // Returns 0 until setVersionCode has run, so a caller can treat 0 as no version recorded.
        return getPrefs(context).getInt(VERSION_CODE, 0)
    }
}
