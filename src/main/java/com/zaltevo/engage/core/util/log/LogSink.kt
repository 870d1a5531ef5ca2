/*
 * Output contract behind L: one method per severity, taking a message and a tag, two forms of
 * error, and a minimum level that LogcatLogger and InterceptingLogger check against Android Log
 * priorities.
 */
package com.zaltevo.engage.core.util.log

internal interface LogSink {
    fun info(
        message: String?,
        tag: String,
    )

    fun verbose(
        message: String?,
        tag: String,
    )

    fun warn(
        message: String?,
        tag: String,
    )

    fun debug(
        message: String?,
        tag: String,
    )

    fun error(
        message: String?,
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
