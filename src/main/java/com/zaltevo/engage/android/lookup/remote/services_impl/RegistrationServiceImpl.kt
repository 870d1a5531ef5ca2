/*
 * Implements the registration service by handing each call to one of two API proxies that FoRemote
 * supplies when the instance is built. Device registration and user-token refresh go to the
 * registration API, and license checks go to the license API. Each suspend method returns the
 * proxy's result unchanged and catches nothing, so any exception from the proxy reaches the
 * caller.
 */
package com.zaltevo.engage.android.lookup.remote.services_impl

import com.zaltevo.engage.android.lookup.remote.FoRemote
import com.zaltevo.engage.android.lookup.remote.definitions.FoLicenseApi
import com.zaltevo.engage.android.lookup.remote.definitions.FoRegistrationApi
import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseRequest
import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseResponse
import com.zaltevo.engage.android.lookup.remote.model.registration.RefreshUserTokenRequest
import com.zaltevo.engage.android.lookup.remote.model.registration.RefreshUserTokenResponse
import com.zaltevo.engage.android.lookup.remote.model.registration.RegistrationRequest
import com.zaltevo.engage.android.lookup.remote.services.FoRegistrationService

internal class RegistrationServiceImpl : FoRegistrationService {
    /**
     * Both proxies are fetched once per instance, and every later call reuses them.
     */
    private val licenseService = FoRemote.getService(FoLicenseApi::class.java)
    private val registrationService = FoRemote.getService(FoRegistrationApi::class.java)

    /**
     * Registration answers with a LicenseResponse, the same type that checkLicense returns.
     */
    override suspend fun registerDevice(registrationRequest: RegistrationRequest): LicenseResponse {
        return registrationService.registerDevice(registrationRequest)
    }

    override suspend fun refreshUserToken(refreshTokenRequest: RefreshUserTokenRequest): RefreshUserTokenResponse {
        return registrationService.refreshUserToken(refreshTokenRequest)

    }

    override suspend fun checkLicense(licenseRequest: LicenseRequest): LicenseResponse {
        return licenseService.checkLicense(licenseRequest)
    }
}
