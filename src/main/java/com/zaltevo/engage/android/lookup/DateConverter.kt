package com.zaltevo.engage.android.lookup

import androidx.room.TypeConverter
import java.util.Date

/**
 * Lets Room keep a Date as its epoch milliseconds.
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
