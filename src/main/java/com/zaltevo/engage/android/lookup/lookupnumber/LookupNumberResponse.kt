/*
 * Mutable holder for lookup results; every field may be null, including categoryId.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

data class LookupNumberResponse(
    var name: String?,
    var city: String?,
    var state: String?,
    var categoryId: Int?,
    var category: String?,
    var offenderName: String?,
)
