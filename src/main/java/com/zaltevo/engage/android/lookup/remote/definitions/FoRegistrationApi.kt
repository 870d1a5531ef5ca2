/*
 * Retrofit contract for registration calls. Both suspend methods post to the same "n/register"
 * path and differ only in body type and in the type the reply is parsed into, so the server can
 * only tell the two calls apart by the body's content.
 */
package com.zaltevo.engage.android.lookup.remote.definitions

import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseResponse
import com.zaltevo.engage.android.lookup.remote.model.registration.RefreshUserTokenRequest
import com.zaltevo.engage.android.lookup.remote.model.registration.RefreshUserTokenResponse
import com.zaltevo.engage.android.lookup.remote.model.registration.RegistrationRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface FoRegistrationApi {
    @POST("n/register")
    suspend fun registerDevice(@Body registrationRequest: RegistrationRequest): LicenseResponse

    @POST("n/register")
    suspend fun refreshUserToken(@Body refreshTokenRequest: RefreshUserTokenRequest): RefreshUserTokenResponse
}
