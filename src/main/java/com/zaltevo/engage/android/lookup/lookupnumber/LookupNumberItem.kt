/*
 * Carries one looked-up number; dateAdded defaults to the moment the item is constructed.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import java.util.Date

data class LookupNumberItem(
    val number: String,
    val name: String?,
    val city: String?,
    val state: String?,
    val category: String?,
    val dateAdded: Date = Date()
)
