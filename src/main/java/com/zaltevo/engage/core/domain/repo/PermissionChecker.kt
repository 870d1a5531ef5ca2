package com.zaltevo.engage.core.domain.repo

import android.content.Context

/**
 * Each check takes the Context it needs and reports a single permission.
 */
interface PermissionChecker {
    fun hasSmsPermission(context: Context): Boolean

    fun hasContactsPermission(context: Context): Boolean

    fun hasPhonePermission(context: Context): Boolean

    fun hasOverlayPermission(context: Context): Boolean

    fun hasLocationPermission(context: Context): Boolean
}
