/*
 * Holds one looked-up number record; only number and dateAdded cannot be null.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import java.util.Date

data class LookupNumberEntity(
    val name: String?,
    val number: String,
    val city: String?,
    val state: String?,
    val category: String?,
    val dateAdded: Date
)
