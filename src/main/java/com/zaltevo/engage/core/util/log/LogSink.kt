package com.zaltevo.engage.core.util.log

/**
 * Output target behind L. Levels are android.util.Log priority constants, and implementations emit
 * only messages at or above the set level.
 */
internal interface LogSink {
    fun info(
        s: String?,
        tag: String,
    )

    fun verbose(
        s: String?,
        tag: String,
    )

    fun warn(
        s: String?,
        tag: String,
    )

    fun debug(
        s: String?,
        tag: String,
    )

    fun error(
        s: String?,
        e: Throwable?,
        tag: String,
    )

    fun error(
        e: Throwable?,
        tag: String,
    )

    fun setLevel(newLevel: Int)

    fun getLevel(): Int
}
