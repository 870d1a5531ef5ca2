/*
 * Fixed set of four states a license can be in.
 */
package com.zaltevo.engage.android.lookup.registration

enum class LicenseStatus {
    ACTIVE,
    INACTIVE,
    TRIAL,
    CHURNED
}
