/*
 * Reports whether a push data map belongs to Engage by checking its owner entry.
 */
package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.util.log.L

class IsEngageMessageUseCase : SyncUseCase<Map<String, String>, Boolean>() {
    private val ownerKey = "cyd.owner"
    private val expectedOwner = "cyd"
    override fun execute(params: Map<String, String>): Boolean {
        // A missing owner key gives null, which never matches, so such maps return false.
        return if (params[ownerKey] == expectedOwner) {
            true
        } else {
            L.d("Push message owner is: ${params[ownerKey]}, returning false")
            false
        }
    }
}
