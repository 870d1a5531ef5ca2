/*
 * Retrofit interface for number lookup: a suspend POST to n/lookup, resolved against the
 * registered base URL, that sends a LookupRequest body and returns a LookupResponse.
 */
package com.zaltevo.engage.android.lookup.remote_generic.definitions

import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupRequest
import com.zaltevo.engage.android.lookup.remote_generic.model.lookup.LookupResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface FoGenericLookupService {

    @POST("n/lookup")
    suspend fun lookupNumber(@Body lookupRequest: LookupRequest): LookupResponse
}
