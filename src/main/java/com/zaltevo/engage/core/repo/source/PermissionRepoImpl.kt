package com.zaltevo.engage.core.repo.source

import android.content.Context

import com.zaltevo.engage.core.domain.repo.IPermissionRepo
import com.zaltevo.engage.core.util.PermissionUtil

/**
 * Represents the repository implementation for checking various Android system permissions.
 */
internal class PermissionRepoImpl : IPermissionRepo {
    /**
     * The class holds no state and caches nothing; each call asks PermissionUtil again with the
     * given context.
     */
    override fun hasReadContact(context: Context) = PermissionUtil.canReadContacts(context)

    override fun hasWriteContact(context: Context) = PermissionUtil.canWriteContacts(context)

    override fun hasCallLog(context: Context) = PermissionUtil.canReadCallLog(context)

    override fun hasOverlay(context: Context) = PermissionUtil.canShowOverlays(context)

    override fun hasPhoneState(context: Context) = PermissionUtil.hasPhoneState(context)
}
