/*
 * Reply returned by both IRegistrationNetworkRepo calls. Every field is nullable, so callers must
 * handle any value being absent.
 */
package com.zaltevo.engage.android.lookup.registration

import com.zaltevo.engage.android.lookup.remote.model.registration.LicenseState

import java.util.Date

data class LicenseCheckResponse(
    val token: String?,
    val tokenTtl: Int?,
    val licenseState: LicenseState?,
    val licenseTrialEnd: Date?,
    val licenseExpireDate: Date?,
    val licenseFeatures: String?,
    val billingSoc: String?
)
