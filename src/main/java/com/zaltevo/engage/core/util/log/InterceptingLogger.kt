/*
 * Sends log calls at or above a chosen priority to an IEngageLoggingInterceptor instead of Logcat.
 * Each method compares the level with the Android Log priority constants and puts a placeholder in
 * place of a null message. It then posts the call to the main looper, so the interceptor runs
 * later on the main thread, whichever thread logged. The tag argument is not passed on.
 */
package com.zaltevo.engage.core.util.log

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zaltevo.engage.core.IEngageLoggingInterceptor

internal class InterceptingLogger(private val interceptor: IEngageLoggingInterceptor) : LogSink {

    /**
     * Starts at VERBOSE, the lowest Android priority, so everything passes until setLevel raises
     * it; at WARN, only warn and the error methods get through.
     */
    private var level = Log.VERBOSE

    private val fallbackMessage = "null_log_message"

    private val handler = Handler(Looper.getMainLooper())

    override fun info(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.INFO) {
            dispatch(message ?: fallbackMessage, Log.INFO)
        }
    }

    override fun verbose(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.VERBOSE) {
            dispatch(message ?: fallbackMessage, Log.VERBOSE)
        }
    }

    override fun warn(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.WARN) {
            dispatch(message ?: fallbackMessage, Log.WARN)
        }
    }

    override fun debug(
        message: String?,
        tag: String,
    ) {
        if (level <= Log.DEBUG) {
            dispatch(message ?: fallbackMessage, Log.DEBUG)
        }
    }

    override fun error(
        message: String?,
        e: Throwable?,
        tag: String,
    ) {
        if (level <= Log.ERROR) {
            // The Elvis operator binds more loosely than plus. A null message therefore becomes
            // the placeholder joined with the exception message, while a non-null message is sent
            // without the exception text.
            dispatch(message ?: fallbackMessage + e?.message, Log.ERROR)
        }
    }

    override fun error(
        e: Throwable?,
        tag: String,
    ) {
        if (level <= Log.ERROR) {
            val message = e?.message ?: "no exception message"
            dispatch(message, Log.ERROR)
        }
    }

    override fun setLevel(newLevel: Int) {
        level = newLevel
    }

    override fun getLevel(): Int {
        return level
    }

    // Delivers the message to the interceptor on the main thread.
    private fun dispatch(message: String, priority: Int) {
        handler.post { interceptor.intercept(message, priority) }
    }
}
