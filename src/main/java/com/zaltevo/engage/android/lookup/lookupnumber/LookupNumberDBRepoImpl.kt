/*
 * Stores and reads lookup history through the Room DAO from AppDatabase, converting between
 * LookupNumberEntity and the LookupHistoryDBEntity row field by field in both directions. Writes
 * and single-row reads suspend, while the full history comes back as LiveData that re-maps every
 * row whenever the DAO emits. Rows are keyed by number, so removal and update address a row only
 * by its number.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.zaltevo.engage.android.lookup.AppDatabase

class LookupNumberDBRepoImpl(context: Context) : ILookupNumberDBRepo {

    private val database: AppDatabase = AppDatabase.getDatabase(context)

    override suspend fun saveLookupHistory(lookupNumberEntity: LookupNumberEntity) {
        database.lookupHistoryDao()
            .saveLookupHistory(
                LookupHistoryDBEntity(
                    name = lookupNumberEntity.name,
                    number = lookupNumberEntity.number,
                    city = lookupNumberEntity.city,
                    state = lookupNumberEntity.state,
                    category = lookupNumberEntity.category,
                    dateAdded = lookupNumberEntity.dateAdded
                )
            )
    }

    override fun getLookupHistory(): LiveData<List<LookupNumberEntity>> {
        // The outer map is the LiveData transformation and the inner one converts each row; an
        // empty table gives an empty list.
        return database.lookupHistoryDao().getAllLookupHistory()
            .map { history ->
                history.map { row ->
                    LookupNumberEntity(
                        name = row.name,
                        number = row.number,
                        city = row.city,
                        state = row.state,
                        category = row.category,
                        dateAdded = row.dateAdded
                    )
                }
            }
    }

    override suspend fun findInHistory(number: String): LookupNumberEntity? {
        val item = database.lookupHistoryDao().findInLookupHistory(number)
        // A row whose number is empty is reported as absent, the same as no row.
        return if (item != null && item.number.isNotEmpty()) {
            LookupNumberEntity(
                name = item.name,
                number = item.number,
                city = item.city,
                state = item.state,
                category = item.category,
                dateAdded = item.dateAdded
            )
        } else
            null
    }

    override suspend fun removeItemHistory(number: String) {
        database.lookupHistoryDao().removeItemHistory(number)
    }

    override suspend fun updateItem(lookupNumber: LookupNumberEntity) {
        // Only the date is passed, so name, city, state and category stay as stored.
        database.lookupHistoryDao().updateItem(lookupNumber.number, lookupNumber.dateAdded)
    }
}
