/*
 * Declares Context-based storage for SDK settings: the stored token and its metadata JSON, the API
 * key, telemetry ID, carrier info and platform identifier, and the configured, built, enabled and
 * permission flags.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

/**
 * getStoredToken, getTokenMetadataJson and getCarrierInfo may return null. getTelemetryId and
 * getPlatformIdentifier never do. The setPermissionsGranted and setEnabled setters take the flag
 * before the Context.
 */
interface PreferencesStore {
    fun isConfigured(context: Context): Boolean

    fun saveTokenMetadataJson(
        context: Context,
        json: String,
    )

    /**
     * Takes no value besides the Context; getIsBuilt is the matching reader.
     */
    fun saveIsBuilt(context: Context)

    fun saveStoredToken(
        context: Context,
        token: String,
    )

    fun saveApiKey(
        context: Context,
        apiKey: String,
    )

    fun getTelemetryId(context: Context): String

    fun setPermissionsGranted(
        status: Boolean,
        context: Context,
    )

    fun getIsBuilt(context: Context): Boolean

    fun getStoredToken(context: Context): String?

    fun getTokenMetadataJson(context: Context): String?

    fun getPlatformIdentifier(context: Context): String

    fun saveTelemetryId(
        context: Context,
        id: String,
    )

    /**
     * Paired with saveCarrierInfo; TelemetryRepositoryImpl sends this value as the deviceInfo
     * header.
     */
    fun getCarrierInfo(context: Context): String?

    fun saveCarrierInfo(
        context: Context,
        carrierInfo: String,
    )

    fun setEnabled(
        enabled: Boolean,
        context: Context,
    )

    fun isEnabled(context: Context): Boolean
}
