/*
 * Declares the Room database for the lookup history and registration tables, with Date columns
 * converted by DateConverter. getDatabase hands out one lazily built instance, and the two DAOs
 * are taken from it.
 */
package com.zaltevo.engage.android.lookup

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zaltevo.engage.android.lookup.lookupnumber.LookupHistoryDBEntity
import com.zaltevo.engage.android.lookup.lookupnumber.LookupHistoryDao
import com.zaltevo.engage.android.lookup.registration.RegistrationInfoDBEntity
import com.zaltevo.engage.android.lookup.registration.RegistrationInfoDao

/**
 * The app's Room database: the lookup history and the device registration.
 */
@Database(
    entities = [LookupHistoryDBEntity::class, RegistrationInfoDBEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Room applies these converters to every Date field of the entities and queries.
 */
@TypeConverters(DateConverter::class)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun lookupHistoryDao(): LookupHistoryDao
    abstract fun registrationInfoDao(): RegistrationInfoDao

    companion object {
        private const val DATABASE_NAME = "engage_app_database"

        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process, opened on first use with the application context.
         */
        fun getDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two threads racing past the first check build
                // only one database.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }
    }
}
