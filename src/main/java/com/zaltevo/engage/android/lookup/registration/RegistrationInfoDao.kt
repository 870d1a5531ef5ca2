/*
 * Room DAO for the single registration row: inserts replace any row with the same id, and the read
 * selects id 5, the entity's default key.
 */
package com.zaltevo.engage.android.lookup.registration

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface RegistrationInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveRegistrationInfo(info: RegistrationInfoDBEntity)

    @Query("SELECT * FROM ${RegistrationInfoDBEntity.TABLE_NAME} WHERE id = 5")
    suspend fun getRegistrationInfo(): RegistrationInfoDBEntity
}
