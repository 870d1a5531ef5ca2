/*
 * Holds millisecond constants as Longs and reads the device's default time zone. Both the zone id
 * and the daylight-time flag are read again on each call, so they follow changes to the default
 * zone.
 */
package com.zaltevo.engage.android.lookup.util

import java.util.Date
import java.util.TimeZone

object DateUtil {
    val SECOND_IN_MILLIS = 1000L
    val MINUTE_IN_MILLIS = 1000L * 60
    val HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS
    val DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS

    fun getTimeZoneTZ(): String {
        return TimeZone.getDefault().id
    }

    //Whether Daylight Saving Time (DST) is currently in effect
    val dstActive: Boolean
        get() = TimeZone.getDefault().inDaylightTime(Date())
}
