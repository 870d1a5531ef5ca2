/*
 * Packs four permission checks into one Int by ORing in each Permission's id when the repository
 * reports that permission as granted, and 0 when it does not.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.repo.IPermissionRepo

open class PermissionDetailUseCase(private val permRepo: IPermissionRepo) :
    SyncUseCase<Context, Int>() {
    /**
     * If the ids are distinct bits, granting only contacts and phone state yields CONTACT.id or
     * PHONE_STATE.id, and granting none yields 0.
     */
    override fun execute(params: Context) = (
        (
            if (permRepo.hasReadContact(params)) Permission.CONTACT.id
            else 0
            ) or
        (
            if (permRepo.hasCallLog(params)) Permission.CALL_LOG.id
            else 0
            ) or
        (
            if (permRepo.hasPhoneState(params)) Permission.PHONE_STATE.id
            else 0
            ) or
        (
            if (permRepo.hasOverlay(params)) Permission.OVERLAY.id
            else 0
            )
        )
}
