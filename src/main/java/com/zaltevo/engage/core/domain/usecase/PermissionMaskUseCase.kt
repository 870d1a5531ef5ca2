package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import org.koin.core.annotation.Single

@Single(binds = [PermissionMaskUseCase::class])
class PermissionMaskUseCase(val permissionRepo: PermissionChecker) : SyncUseCase<Context, Int>() {
    /**
     * @returns An integer mask denoting the status of all permissions (one bit per permission: 1, 2, 4, 8)
     */
    override fun execute(params: Context): Int {
        // Bit 1 needs both read and write contacts permission. Example: only call log and overlay
        // granted gives 2 or 8 = 10.
        val mask = (0 or
            (if (permissionRepo.hasReadContactsPermission(params) && permissionRepo.hasWriteContactsPermission(params)) 1 else 0) or
            (if (permissionRepo.hasCallLogPermission(params)) 2 else 0) or
            (if (permissionRepo.hasPhoneStatePermission(params)) 4 else 0) or
            if (permissionRepo.hasOverlayPermission(params)) 8 else 0)

        return mask
    }
}
