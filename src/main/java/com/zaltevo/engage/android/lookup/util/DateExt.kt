/*
 * Extends Date with elapsed-time helpers that measure from the receiver to the argument. Each unit
 * is built from the one below it, using fixed 7-day weeks, 4-week months and 12-month years.
 * getXTimeAgo uses these helpers to pick the largest unit whose count stays under the next
 * threshold.
 */
package com.zaltevo.engage.android.lookup.util

import java.util.Date

/**
 * The result is positive when the argument is later than the receiver, so a past receiver compared
 * with now gives a positive span.
 */
fun Date.millisecondsSince(date: Date): Long {
    return date.time - this.time
}

fun Date.secondsSince(date: Date): Double {
    return this.millisecondsSince(date) / 1000.0
}

fun Date.minutesSince(date: Date): Double {
    return this.secondsSince(date) / 60
}

fun Date.hoursSince(date: Date): Double {
    return this.minutesSince(date) / 60
}

fun Date.daysSince(date: Date): Double {
    return this.hoursSince(date) / 24
}

fun Date.weeksSince(date: Date): Double {
    return this.daysSince(date) / 7
}

/**
 * A month here is exactly 28 days and a year is 336 days.
 */
fun Date.monthsSince(date: Date): Double {
    return this.weeksSince(date) / 4
}

fun Date.yearsSince(date: Date): Double {
    return this.monthsSince(date) / 12
}

/**
 * For example, a time 90 s ago gives secondsAgo 90, which is not under 60, and minutesAgo 1.5,
 * which is. The result is "1m ago ". A future time gives negative values and always takes the
 * seconds branch.
 */
fun getXTimeAgo(theTimeWas: Date): String {
    val secondsAgo = (theTimeWas.secondsSince(Date()))
    val minutesAgo = (theTimeWas.minutesSince(Date()))
    val hoursAgo = (theTimeWas.hoursSince(Date()))
    val daysAgo = (theTimeWas.daysSince(Date()))
    val weeksAgo = (theTimeWas.weeksSince(Date()))
    val monthsAgo = (theTimeWas.monthsSince(Date()))
    val yearsAgo = (theTimeWas.yearsSince(Date()))

    val retVal: String

    if (secondsAgo < 60) {
        println("$secondsAgo seconds ago")
        // Each branch takes a new Date() reading. Cutting the text at "." truncates the value
        // toward zero, so 59.9 becomes "59".
        retVal = "${theTimeWas.secondsSince(Date()).toString().substringBefore(".")}s ago "
    } else if (minutesAgo < 60) {
        println("$minutesAgo minutes ago")
        retVal = "${theTimeWas.minutesSince(Date()).toString().substringBefore(".")}m ago "
    } else if (hoursAgo < 24) {
        println("$hoursAgo hours ago")
        retVal = "${theTimeWas.hoursSince(Date()).toString().substringBefore(".")}h ago "
    } else if (daysAgo < 7) {
        println("$daysAgo days ago")
        retVal = "${theTimeWas.daysSince(Date()).toString().substringBefore(".")}d ago "
    } else if (weeksAgo < 4) {
        println("$weeksAgo weeks ago")
        retVal = "${theTimeWas.weeksSince(Date()).toString().substringBefore(".")}w ago "
    } else if (monthsAgo < 12) {
        println("$monthsAgo months ago")
        retVal = "${
            theTimeWas.monthsSince(Date()).toString().substringBefore(".")
        }mo ago "
    } else {
        println("$yearsAgo years ago")
        retVal = "${theTimeWas.yearsSince(Date()).toString().substringBefore(".")} y ago "
    }

    return retVal
}
