/*
 * Reads flags and strings from Firebase Remote Config on the "libcyd" app, with the debug screen's
 * overrides applied on top. The constructor sets settings and in-app defaults and starts a fetch
 * without waiting, so early reads see defaults or earlier activated values. isEnabled gates flags:
 * when this app's id is missing from remote_Enabled_App_Ids, every flag reads as true. Context and
 * EngageConfig come from Koin at call time.
 */
package com.zaltevo.engage.core.service.firebase.manager

import android.content.Context
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.R
import com.zaltevo.engage.core.config.EngageConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

@Single
@Suppress("SpellCheckingInspection")
class RemoteConfigManager : KoinComponent {

    /**
     * Split on commas with no trimming, so "a, b" gives " b", which won't match "b"; an empty
     * value gives a single empty entry.
     */
    private val enabledAppIds = lazy {
        getRemoteConfigString("remote_Enabled_App_Ids").split(",")
    }

    /**
     * Each lazy is computed once per instance, so a fetch that activates later doesn't change
     * isEnabled for this instance.
     */
    private val featureFlagEnabled = lazy {
        enabledAppIds.value.contains(get<EngageConfig>().appId)
    }

    fun isEnabled() = featureFlagEnabled.value

    /**
     * Runs at construction; none of the async calls below is awaited.
     */
    init {
        // An empty block keeps the library's default fetch settings.
        val settings = remoteConfigSettings {}

        val remote = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("libcyd"))

        remote.setConfigSettingsAsync(settings)
        // Keys absent from the fetched config read from this SDK resource.
        remote.setDefaultsAsync(R.xml.engage_sdk_remote_config_defaults)
        // No listener is attached, so a failed fetch goes unnoticed here.
        remote.fetchAndActivate()
    }

    /**
     * Resolved on first read; init and this both look up the Remote Config for the app named
     * "libcyd".
     */
    internal val firebaseRemoteConfig: Lazy<FirebaseRemoteConfig> = lazy {
        FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("libcyd"))
    }

    // Get the boolean value from remote config for the corresponding key
    fun isFeatureEnabled(key: String): Boolean =
        // If the remoteConfig system as a whole is disabled, treat all as true.
        if (!isEnabled())
            /**
             * So an app id missing from the list makes every event class return true; otherwise
             * the fetched boolean goes through the event override, and that result is the third
             * argument to the system override.
             */
            true
        else
            // A system flag's override, else a telemetry flag's (the debug screen keeps them apart).
            EngageDebugUtil.remoteConfigSystemDebugOverride(
                get<Context>(),
                key,
                EngageDebugUtil.remoteConfigEventDebugOverride(get(), key, firebaseRemoteConfig.value.getBoolean(key))
            )

    /**
     * Unlike isFeatureEnabled this ignores isEnabled, which lets enabledAppIds read its key
     * without recursion; strings pass only through the work manager override.
     */
    fun getRemoteConfigString(key: String): String =
        EngageDebugUtil.remoteConfigSystemWorkManagerDebugOverride(
            get<Context>(),
            key,
            firebaseRemoteConfig.value.getString(key)
        )
}
