package com.zaltevo.engage.core

/**
 * Receives the SDK's log lines, on the main thread, once set with EngageApp.Settings.setLoggingInterceptor.
 */
interface IEngageLoggingInterceptor {
    /**
     * @param message the log line
     * @param level its android.util.Log level
     */
    fun intercept(message: String, level: Int)
}
