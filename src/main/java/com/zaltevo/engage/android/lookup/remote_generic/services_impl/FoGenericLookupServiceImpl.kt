/*
 * Adapts the remote generic lookup interface by delegating every number lookup to an instance
 * fetched once from FoRemote.getService for that same interface. Requests and responses pass
 * through unchanged.
 */
package com.zaltevo.engage.android.lookup.remote_generic.services_impl

import com.zaltevo.engage.android.lookup.remote.FoRemote
import com.zaltevo.engage.android.lookup.remote_generic.definitions.FoGenericLookupService
import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupRequest
import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupResponse

internal class FoGenericLookupServiceImpl : FoGenericLookupService {

    private val lookupService = FoRemote.getService(FoGenericLookupService::class.java)

    override suspend fun lookupNumber(lookupRequest: LookupRequest): LookupResponse = lookupService.lookupNumber(lookupRequest)
}
