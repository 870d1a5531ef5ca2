/*
 * Room row for the stored user token and its TTL; the default id gives every saved row the same
 * key.
 */
package com.zaltevo.engage.android.lookup.registration

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = RegistrationInfoDBEntity.TABLE_NAME)
internal data class RegistrationInfoDBEntity(
    val userToken: String,
    val tokenTtl: Int,
    @PrimaryKey val id: Int = 5,
) {
    companion object{
        const val TABLE_NAME = "registrationInfo"
    }
}
