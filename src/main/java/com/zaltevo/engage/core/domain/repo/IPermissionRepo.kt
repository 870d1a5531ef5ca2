/*
 * Boolean checks for single permissions, each taking a nullable Context; contact access is checked
 * separately for read and write.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context

interface IPermissionRepo {
    fun hasReadContact(context: Context?): Boolean

    fun hasWriteContact(context: Context?): Boolean

    fun hasOverlay(context: Context?): Boolean

    fun hasPhoneState(context: Context?): Boolean

    fun hasCallLog(context: Context?): Boolean
}
