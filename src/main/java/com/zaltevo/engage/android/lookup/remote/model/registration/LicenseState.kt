/*
 * Maps license status text to enum values: Gson uses the SerializedName keys, while fromString
 * matches display names for callers that hold a plain string.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.google.gson.annotations.SerializedName

enum class LicenseState(val displayName: String) {
    @SerializedName("active") ACTIVE("active"),
    @SerializedName("inactive") INACTIVE("inactive"),
    @SerializedName("trial") TRIAL("trial"),
    @SerializedName("free") FREE("free"),
    @SerializedName("concluded") CONCLUDED("concluded"),
    @SerializedName("Concluded") CONCLUDED_CAP("Concluded"),
    @SerializedName("churned") CHURNED("churned");

    /**
     * Only INACTIVE and CHURNED count here; TRIAL, FREE and both concluded values are not
     * non-active.
     */
    fun isNonActive() = this == INACTIVE || this == CHURNED

    override fun toString() = displayName

    companion object {
        fun fromString(state: String?): LicenseState {
            return when {
                TRIAL.displayName.equals(state, true) -> TRIAL
                ACTIVE.displayName.equals(state, true) -> ACTIVE
                INACTIVE.displayName.equals(state, true) -> INACTIVE
                CHURNED.displayName.equals(state, true) -> CHURNED
                FREE.displayName.equals(state, true) -> FREE
                // This is the only exact-case match, so "concluded" gives CONCLUDED while
                // "Concluded" or "CONCLUDED" fall through to CONCLUDED_CAP; null or unknown text
                // yields INACTIVE.
                CONCLUDED.displayName == state -> CONCLUDED
                CONCLUDED_CAP.displayName.equals(state, true) -> CONCLUDED_CAP
                else -> INACTIVE
            }
        }
    }
}
