/*
 * Hands the library's messages to an IEngageLoggingInterceptor instead of the system log, applying
 * the same minLevel filter as EngageLogImpl. Each accepted message is posted to a main-thread
 * Handler, so intercept runs later on the main thread, in posting order. Tags are ignored and only
 * the text and level are passed on.
 */
package com.zaltevo.engage.core.util.log

import android.os.Handler
import android.os.Looper

import com.zaltevo.engage.core.IEngageLoggingInterceptor

/**
 * Implementation of [IEngageLog] which forwards logs to an [IEngageLoggingInterceptor] on the main thread
 */
internal class EngageLogInterceptorImpl(
    private val interceptor: IEngageLoggingInterceptor
) : IEngageLog {
    private val nullMessage = "null_log_message"
    private var level: Int = android.util.Log.VERBOSE
    private val handler = Handler(Looper.getMainLooper())

    override var minLevel: Int
        get() = level
        set(value) {
            level = value
        }

    override fun v(message: String?, tag: String) {
        if (level <= android.util.Log.VERBOSE) {
            sendLogs(message ?: nullMessage, android.util.Log.VERBOSE)
        }
    }

    override fun d(message: String?, tag: String) {
        if (level <= android.util.Log.DEBUG) {
            sendLogs(message ?: nullMessage, android.util.Log.DEBUG)
        }
    }

    override fun i(message: String?, tag: String) {
        if (level <= android.util.Log.INFO) {
            sendLogs(message ?: nullMessage, android.util.Log.INFO)
        }
    }

    override fun w(message: String?, tag: String) {
        if (level <= android.util.Log.WARN) {
            sendLogs(message ?: nullMessage, android.util.Log.WARN)
        }
    }

    override fun e(message: String?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            sendLogs(message ?: nullMessage, android.util.Log.ERROR)
        }
    }

    override fun e(message: String?, throwable: Throwable?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            // Elvis binds looser than +, so the throwable's message is added only when message is
            // null; for example, a null message with IOException("x") sends "null_log_messagex".
            sendLogs(message ?: nullMessage + throwable?.message, android.util.Log.ERROR)
        }
    }

    override fun e(throwable: Throwable?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            sendLogs(throwable?.message ?: "no exception message", android.util.Log.ERROR)
        }
    }

    /**
     * Returns at once; the parameter shadows the level field and carries the message's own
     * priority.
     */
    private fun sendLogs(message: String, level: Int) {
        handler.post {
            interceptor.intercept(message, level)
        }
    }
}
