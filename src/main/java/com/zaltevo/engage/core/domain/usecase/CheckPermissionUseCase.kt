package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.domain.model.ConnectionCategory
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single(binds = [CheckPermissionUseCase::class])
class CheckPermissionUseCase(
    val permissionRepo: PermissionChecker,
    val compRepo: ComponentRegistry
) : SyncUseCase<CheckPermissionUseCase.PermissionParams, Boolean>() {

    override fun execute(params: PermissionParams): Boolean {
        return when (params.perm) {
            ConnectionCategory.CONTACT -> hasContactPermission(params.context)
            ConnectionCategory.MESSAGING -> hasCallLogPermission(params.context)
            ConnectionCategory.CALL -> hasPhoneStatePermission(params.context)
            // CLEAN needs the overlay component plus overlay permission; contact permission plays no
            // part.
            ConnectionCategory.CLEAN -> compRepo.isOverlayEnabled && permissionRepo.hasOverlayPermission(
                params.context
            )
            ConnectionCategory.ALL -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    // && binds tighter than ||, so ALL holds when contact permission alone holds,
                    // or when overlay, call log and phone state all hold. Below Android P the call
                    // log check is left out.
                    hasContactPermission(params.context) ||
                            compRepo.isOverlayEnabled && permissionRepo.hasOverlayPermission(params.context) &&
                            hasCallLogPermission(params.context) &&
                            hasPhoneStatePermission(params.context)
                else
                    hasContactPermission(params.context) ||
                            compRepo.isOverlayEnabled && permissionRepo.hasOverlayPermission(params.context) &&
                            hasPhoneStatePermission(params.context)
            }
        }
    }

    /**
     * A helper method to check that the contacts component is present and that all permissions necessary are granted
     */
    fun hasContactPermission(context: Context): Boolean {
        // Checking isContactEnabled first skips the permission queries when the component is off.
        val perm = compRepo.isContactEnabled && permissionRepo.hasReadContactsPermission(context) && permissionRepo.hasWriteContactsPermission(context)
        L.v("Has Contact Permission? $perm")
        return perm
    }

    fun hasPhoneStatePermission(context: Context): Boolean {
        val perm = permissionRepo.hasPhoneStatePermission(context)
        L.v("Has Phone State Permission? $perm")
        return perm
    }

    fun hasCallLogPermission(context: Context): Boolean {
        val perm = permissionRepo.hasCallLogPermission(context)
        L.v("Has CallLog Permission? $perm")
        return perm
    }

    class PermissionParams(
        val context: Context,
        val perm: ConnectionCategory
    ) {
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is PermissionParams) return false

            if (context != o.context) return false
            // Identity comparison is enough because ConnectionCategory values are enum constants.
            return if (perm !== o.perm) false else true
        }

        override fun hashCode(): Int {
            val result = context.hashCode() * 31
            return perm.hashCode() + result
        }

        override fun toString(): String {
            return "Params(context=$context, perm=$perm)"
        }
    }
}
