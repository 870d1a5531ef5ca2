/*
 * Checks Android permissions by delegating to PermissionUtil and offers each check under two
 * names. The nullable IPermissionRepo methods call PermissionUtil directly, and the non-null
 * PermissionChecker methods call those.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context

import com.zaltevo.engage.core.domain.repo.IPermissionRepo
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.util.PermissionUtil

/**
 * Represents the repository implementation for checking various Android system permissions; it
 * is also the Koin line's [PermissionChecker].
 */
internal class PermissionRepoImpl : IPermissionRepo, PermissionChecker {
    /**
     * The !! throws NullPointerException on a null Context before PermissionUtil is reached. The
     * PermissionChecker methods cannot hit this because their parameter is non-null.
     */
    override fun hasReadContact(context: Context?) = PermissionUtil.canReadContacts(context!!)

    override fun hasWriteContact(context: Context?) = PermissionUtil.canWriteContacts(context!!)

    override fun hasCallLog(context: Context?) = PermissionUtil.canReadCallLog(context!!)

    override fun hasOverlay(context: Context?) = PermissionUtil.canShowOverlays(context!!)

    override fun hasPhoneState(context: Context?) = PermissionUtil.hasPhoneState(context!!)

    /**
     * Each PermissionChecker method calls its counterpart by name; for example,
     * hasCallLogPermission calls hasCallLog.
     */
    override fun hasReadContactsPermission(context: Context) = hasReadContact(context)

    override fun hasWriteContactsPermission(context: Context) = hasWriteContact(context)

    override fun hasCallLogPermission(context: Context) = hasCallLog(context)

    override fun hasPhoneStatePermission(context: Context) = hasPhoneState(context)

    override fun hasOverlayPermission(context: Context) = hasOverlay(context)
}
