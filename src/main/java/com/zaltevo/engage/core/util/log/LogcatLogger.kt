/*
 * Writes log calls to Android Logcat through android.util.Log. It drops any call below the
 * configured level and prints a placeholder for a null message. L uses this sink until an
 * interceptor is installed.
 */
package com.zaltevo.engage.core.util.log

import android.util.Log

internal class LogcatLogger : LogSink {

    /**
     * Android priorities rise from VERBOSE to ERROR, so this default lets every call through. A
     * level of ERROR keeps only the two error methods.
     */
    private var level: Int = Log.VERBOSE

    override fun info(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.INFO) {
            Log.i(tag, message ?: "no message")
        }
    }

    override fun verbose(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, message ?: "no message")
        }
    }

    override fun warn(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.WARN) {
            Log.w(tag, message ?: "no message")
        }
    }

    override fun debug(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message ?: "no message")
        }
    }

    override fun error(
        message: String?,
        e: Throwable?,
        tag: String,
    ) {
        if (level <= Log.ERROR) {
            Log.e(tag, message ?: "no message", e)
        }
    }

    override fun error(
        e: Throwable?,
        tag: String,
    ) {
        if (level <= Log.ERROR) {
            // With an empty message, the Logcat entry consists of the throwable's stack trace.
            Log.e(tag, "", e)
        }
    }

    override fun setLevel(newLevel: Int) {
        level = newLevel
    }

    override fun getLevel() = level
}
