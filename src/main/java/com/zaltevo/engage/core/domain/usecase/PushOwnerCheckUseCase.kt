/*
 * Tells whether a push payload belongs to Engage. It returns true only when the map's "cyd.owner"
 * value equals "cyd".
 */
package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single(binds = [PushOwnerCheckUseCase::class])
internal class PushOwnerCheckUseCase: SyncUseCase<Map<String, String>, Boolean>() {
    private val ownerKey = "cyd.owner"
    private val expectedOwner = "cyd"

    override fun execute(params: Map<String, String>): Boolean {
        return isOwnedByEngage(params)
    }

    private fun isOwnedByEngage(params: Map<String, String>): Boolean {
        val owner = params[ownerKey]
        // A missing key gives a null owner, which never equals the expected value, so the payload
        // is logged and rejected.
        return if (owner != expectedOwner) {
            run {
                L.d("Push message owner is: $owner, returning false")
                false
            }
        } else {
            true
        }
    }
}
