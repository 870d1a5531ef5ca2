/*
 * Reports whether the app currently holds a few permissions. Each runtime permission is compared
 * through Context.checkSelfPermission against PERMISSION_GRANTED. The overlay check goes through
 * Settings.canDrawOverlays instead, because drawing over other apps is a special access setting.
 */
package com.zaltevo.engage.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi

/**
 * Utility methods used for determining if certain permissions have been granted to the application
 */
object PermissionUtil {

    @JvmStatic
    fun canReadContacts(context: Context) =
        checkPermission(context, Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun canWriteContacts(context: Context) =
        checkPermission(context, Manifest.permission.WRITE_CONTACTS)

    /**
     * Settings.canDrawOverlays exists only from API 23, so callers must check the SDK level before
     * calling this.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun canShowOverlays(context: Context) = Settings.canDrawOverlays(context)

    @JvmStatic
    fun hasPhoneState(context: Context) =
        checkPermission(context, Manifest.permission.READ_PHONE_STATE)

    @JvmStatic
    fun canReadCallLog(context: Context) =
        checkPermission(context, Manifest.permission.READ_CALL_LOG)

    private fun checkPermission(context: Context, permission: String) =
        PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission)
}
