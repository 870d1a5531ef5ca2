package com.zaltevo.engage.core.util.log

/**
 * Logger used by the library.
 * [EngageLogImpl] writes logs to Logcat, [EngageLogInterceptorImpl] forwards them to an IEngageLoggingInterceptor.
 */
internal interface IEngageLog {
    /**
     * Minimum level of logs which are emitted:
     * [android.util.Log.VERBOSE], [android.util.Log.DEBUG], [android.util.Log.INFO], [android.util.Log.WARN], or [android.util.Log.ERROR]
     */
    var minLevel: Int

    /**
     * Default verbose logs
     */
    fun v(message: String?, tag: String)

    /**
     * Default debug logs
     */
    fun d(message: String?, tag: String)

    /**
     * Default informative logs
     */
    fun i(message: String?, tag: String)

    /**
     * Default warning logs
     */
    fun w(message: String?, tag: String)

    /**
     * Default error logs
     */
    fun e(message: String?, tag: String)

    /**
     * Default exception logs
     */
    fun e(message: String?, throwable: Throwable?, tag: String)

    /**
     * Default exception logs
     */
    fun e(throwable: Throwable?, tag: String)
}
