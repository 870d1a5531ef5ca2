package com.zaltevo.engage.core.repo

import android.content.Context

/**
 * getStoredToken, getDeviceIdentifier and getCarrierInfo may return null. getOsVersion and
 * getPlatformIdentifier never do. The setPermissionsGranted and setEnabled setters take the flag
 * before the Context.
 */
interface PreferencesStore {
    fun isConfigured(context: Context): Boolean

    fun saveAppId(
        context: Context,
        id: String,
    )

    fun clearPrefs(context: Context)

    fun saveSdkVersion(
        context: Context,
        sdkVersion: String,
    )

    fun saveOsVersion(
        context: Context,
        osVersion: String,
    )

    fun getOsVersion(context: Context): String

    fun setPermissionsGranted(
        status: Boolean,
        context: Context,
    )

    fun hasPermissions(context: Context): Boolean

    fun getStoredToken(context: Context): String?

    fun getDeviceIdentifier(context: Context): String?

    fun getPlatformIdentifier(context: Context): String

    fun saveStoredToken(
        context: Context,
        token: String,
    )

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
