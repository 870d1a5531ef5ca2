/*
 * Writes the library's messages to the Android system log, dropping any call whose level is below
 * minLevel and replacing a null message with fixed text.
 */
package com.zaltevo.engage.core.util.log

/**
 * Implementation of [IEngageLog] used to log internal messages
 */
internal class EngageLogImpl : IEngageLog {
    private val noMessageStr = "no message"
    /**
     * Starts at VERBOSE, the lowest android.util.Log priority, so everything is logged until
     * minLevel is raised; with WARN, for example, v, d and i are dropped while w and e still log.
     */
    private var level: Int = android.util.Log.VERBOSE

    override var minLevel: Int
        get() = level
        set(value) {
            level = value
        }

    override fun v(message: String?, tag: String) {
        if (level <= android.util.Log.VERBOSE) {
            android.util.Log.v(tag, message ?: noMessageStr)
        }
    }

    override fun d(message: String?, tag: String) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, message ?: noMessageStr)
        }
    }

    override fun i(message: String?, tag: String) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(tag, message ?: noMessageStr)
        }
    }

    override fun w(message: String?, tag: String) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w(tag, message ?: noMessageStr)
        }
    }

    override fun e(message: String?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message ?: noMessageStr)
        }
    }

    override fun e(message: String?, throwable: Throwable?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message ?: noMessageStr, throwable)
        }
    }

    override fun e(throwable: Throwable?, tag: String) {
        if (level <= android.util.Log.ERROR) {
            // The throwable-only overload logs an empty message, leaving the stack trace as the
            // content.
            android.util.Log.e(tag, "", throwable)
        }
    }
}
