/*
 * Retrofit contract for the license check: a suspend call posts a LicenseRequest as the JSON body
 * and parses the reply into a LicenseResponse.
 */
package com.zaltevo.engage.android.lookup.remote.definitions

import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseRequest
import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface FoLicenseApi {
    @POST("n/license_check")
    suspend fun checkLicense(@Body licenseRequest: LicenseRequest): LicenseResponse
}
