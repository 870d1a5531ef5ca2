package com.zaltevo.engage.android.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Enum to check permissions in [isGranted] method
 */
enum class Permission(val permissionString: String) {
    WriteContact(Manifest.permission.WRITE_CONTACTS),
    ReadContact(Manifest.permission.READ_CONTACTS),
    /**
     * The semicolon ends the entry list before the members. Every entry is checked by
     * hasAllPermissions, so adding one makes it required.
     */
    ;

    /**
     * Returns true or false if permission is granted
     */
    fun isGranted(context: Context) =
        ContextCompat.checkSelfPermission(
            context,
            this.permissionString,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns true if the permission is granted or its request dialog can still be displayed
     */
    fun canShowAgain(activity: Activity) =
        isGranted(activity) || activity.shouldShowRequestPermissionRationale(this.permissionString)

    companion object {
        /**
         * Returns true if all permissions given
         */
        fun hasAllPermissions(context: Context): Boolean {
            for (permission in values()) {
                val isGranted = permission.isGranted(context)
                Log.d("Permission", permission.permissionString + " isGranted? = $isGranted")
                // Stops at the first denied permission, so later ones are neither checked nor
                // logged.
                if (!isGranted) {
                    return false
                }
            }
            return true
        }
    }
}
