/*
 * Supplies one shared cached thread pool whose threads report uncaught exceptions as telemetry,
 * plus a UTF-8 charset. The pool is built once when the object initializes; each thread it creates
 * gets a handler that logs the failure and stashes an UncaughtExceptionEvent through the analytics
 * manager resolved from Koin, so EngageAppParams and IAnalyticsManager must be registered in Koin
 * before a worker thread dies.
 */
package com.zaltevo.engage.core.util

import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.ExceptionUtil
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ThreadHelper : KoinComponent {
    val executor: ExecutorService
    val charset: Charset = Charset.forName("UTF-8")
    val UTF8: Charset get() = charset

    fun workerExecutor(): ExecutorService = executor

    init {
        executor = createExecutor()
    }

    private fun createThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        // Only tasks started with execute() reach this handler; submit() keeps the exception in
        // the returned Future.
        thread.uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { failedThread: Thread, throwable: Throwable ->
                    handleUncaughtException(
                        failedThread,
                        throwable
                    )
                }
        return thread
    }

    private fun handleUncaughtException(thread: Thread, throwable: Throwable) {
        L.v(
            "Uncaught exception caught in thread: " + thread.id + " - " + (throwable.message ?: "no error message")
        )

        // Without a config, each event gets a fresh random UUID instead of the beacon ID.
        val config = get<EngageAppParams>().getEngageConfig()
        val analyticsManager = get<IAnalyticsManager>()
        analyticsManager.stashEvent(TelemetryEvent(
                (config?.beaconID ?: UUID.randomUUID().toString()),
                null,
                Event.Telemetry.UncaughtExceptionEvent(),
                ExceptionUtil.convertExceptionToString(throwable)
            ))
    }

    private fun createExecutor(): ExecutorService {
        // Idle threads are reused, new ones are created on demand through createThread with no
        // upper bound, and threads idle for a minute are dropped.
        return Executors.newCachedThreadPool { createThread(it) }
    }
}
