/*
 * Room access to the lookup history table. Inserts replace a conflicting row, and rows are found
 * and deleted by number. updateItem changes only a row's date.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Date

@Dao
interface LookupHistoryDao {

    /**
     * On a conflict the existing row is removed and the new one is inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveLookupHistory(lookupHistory: LookupHistoryDBEntity)

    /**
     * The latest lookup first.
     */
    @Query("SELECT * FROM ${LookupHistoryDBEntity.TABLE_NAME} ORDER BY dateAdded DESC")
    fun getAllLookupHistory(): LiveData<List<LookupHistoryDBEntity>>

    @Query("SELECT * FROM ${LookupHistoryDBEntity.TABLE_NAME} WHERE number = :number")
    suspend fun findInLookupHistory(number: String): LookupHistoryDBEntity?

    @Query("DELETE FROM ${LookupHistoryDBEntity.TABLE_NAME} WHERE number = :number")
    suspend fun removeItemHistory(number: String)

    /**
     * Only dateAdded is written, so a number's name, city, state and category keep their first
     * stored values.
     */
    @Query("UPDATE ${LookupHistoryDBEntity.TABLE_NAME} SET dateAdded = :dateAdded WHERE number = :number")
    suspend fun updateItem(number: String, dateAdded: Date)
}
