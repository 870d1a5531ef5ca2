/*
 * Immutable record pairing a license status with trial-end and expiry dates and two strings.
 */
package com.zaltevo.engage.android.lookup.registration

import java.util.Date

data class LicenseItem(
    val licenseState: LicenseStatus,
    val licenseTrialEnd: Date,
    val licenseExpireDate: Date,
    val licenseFeatures: String,
    val billingSoc: String
)
