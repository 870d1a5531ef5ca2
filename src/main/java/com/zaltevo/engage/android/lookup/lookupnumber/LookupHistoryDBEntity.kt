/*
 * Defines the Room table row for lookup history, one row per number, with an optional name, city,
 * state and category and a date.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = LookupHistoryDBEntity.TABLE_NAME)
data class LookupHistoryDBEntity(
    val name: String?,
    @PrimaryKey
    val number: String,
    val city: String?,
    val state: String?,
    val category: String?,
    val dateAdded: Date
) {
    companion object {
        const val TABLE_NAME = "lookupHistory"
    }
}
