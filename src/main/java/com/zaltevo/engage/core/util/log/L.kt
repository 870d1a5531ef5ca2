/*
 * Entry point for logging in the whole process: every call goes to the current LogSink, which
 * starts as Logcat output and can be replaced by an interceptor. Debug, info and verbose calls
 * pass only when marked important or when logs are enabled, which by default means a debug build.
 * Warn and error calls skip that check and are filtered only by the sink's level.
 */
package com.zaltevo.engage.core.util.log

import com.zaltevo.engage.core.IEngageLoggingInterceptor
import com.zaltevo.engage.core.util.DeviceStateUtil

/**
 * This class handles the logging of various messages in Engage.
 */
object L {

    private const val TAG = "engage.app"

    private var logger: LogSink = LogcatLogger()

    private var enableLogs: Boolean = DeviceStateUtil.isDebugBuild()

    @JvmStatic
    @JvmOverloads
    fun d(
        message: String?,
        important: Boolean = false,
        tag: String = TAG,
    ) {
        if (important || enableLogs) {
            logger.debug(message, tag)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        throwable: Throwable?,
        tag: String = TAG,
    ) {
        logger.error(throwable, tag)
    }

    @JvmStatic
    @JvmOverloads
    fun i(
        message: String?,
        important: Boolean = false,
        tag: String = TAG,
    ) {
        if (important || enableLogs) {
            logger.info(message, tag)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun v(
        message: String?,
        important: Boolean = false,
        tag: String = TAG,
    ) {
        if (important || enableLogs) {
            logger.verbose(message, tag)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun w(
        message: String?,
        tag: String = TAG,
    ) {
        logger.warn(message, tag)
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        message: String?,
        throwable: Throwable? = null,
        tag: String = TAG,
    ) {
        logger.error(message, throwable, tag)
    }

    internal fun setEnableLogs(enabling: Boolean) {
        enableLogs = enabling
    }

    internal fun setInterceptor(interceptor: IEngageLoggingInterceptor) {
        // The new sink takes the old sink's level, so a level set before the interceptor is
        // installed still applies. The previous sink is then dropped.
        logger = InterceptingLogger(interceptor).also { it.setLevel(logger.getLevel()) }
    }

    internal fun setLevel(level: Int) {
        logger.setLevel(level)
    }
}
