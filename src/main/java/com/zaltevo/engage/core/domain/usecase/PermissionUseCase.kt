/*
 * Decides whether a requested Permission is usable by combining the repository's grant checks with
 * whether the matching component exists. Each enum case goes to a helper. ANY_TO_DISPLAY_CONTENT
 * reuses the other helpers and depends on the Android version.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IPermissionRepo
import com.zaltevo.engage.core.util.log.L

open class PermissionUseCase(private val permRepo: IPermissionRepo, private val compRepo: IComponentRepo) :
    SyncUseCase<PermissionUseCase.Params, Boolean>() {
    data class Params(val context: Context, val perm: Permission)

    /**
     * The when has no else branch, so any new Permission value needs a case here before this
     * compiles.
     */
    override fun execute(params: Params) = when (params.perm) {
        Permission.CONTACT -> hasContactPermission(params.context)
        Permission.CALL_LOG -> hasCallLogPermission(params.context)
        Permission.OVERLAY -> hasOverlayPermission(params.context)
        Permission.PHONE_STATE -> hasPhonePermission(params.context)
        Permission.ANY_TO_DISPLAY_CONTENT -> hasAnyPermissionToDisplayContent(params.context)
    }

    /**
     * Contacts count only when the component is present and both read and write are granted; &&
     * stops at the first false, so the later repository calls are then skipped.
     */
    private fun hasContactPermission(context: Context) = (
        compRepo.hasContactComp() &&
            permRepo.hasReadContact(context) &&
            permRepo.hasWriteContact(context)
        ).also { L.v("Has Contact Permission? $it") }

    private fun hasCallLogPermission(context: Context) =
        (permRepo.hasCallLog(context)).also { L.v("Has CallLog Permission? $it") }

    /**
     * The overlay permission alone is not enough; the overlay component must also exist.
     */
    private fun hasOverlayPermission(context: Context) =
        (compRepo.hasOverlayComp() && permRepo.hasOverlay(context))

    private fun hasPhonePermission(context: Context) =
        permRepo.hasPhoneState(context)

    /**
     * Contact access alone is enough. Otherwise, on Android P (API 28) and later, both overlay and
     * call log are needed, while earlier versions need only overlay.
     */
    private fun hasAnyPermissionToDisplayContent(context: Context) = when {
        hasContactPermission(context) -> true
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> hasOverlayPermission(context) && hasCallLogPermission(context)
        else -> hasOverlayPermission(context)
    }
}
