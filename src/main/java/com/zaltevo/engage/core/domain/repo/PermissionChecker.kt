/*
 * Answers, for a Context, whether each of five permissions is held: call log, read and write
 * contacts, overlay and phone state.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context

interface PermissionChecker {
    fun hasCallLogPermission(context: Context): Boolean

    fun hasWriteContactsPermission(context: Context): Boolean

    fun hasOverlayPermission(context: Context): Boolean

    fun hasReadContactsPermission(context: Context): Boolean

    fun hasPhoneStatePermission(context: Context): Boolean
}
