/*
 * Holds SDK-wide constants and one shared cached thread pool whose threads report uncaught
 * exceptions as telemetry events through ServiceLocator.
 */
package com.zaltevo.engage.core.util

import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.ExceptionUtil
import com.zaltevo.engage.core.util.log.L

import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object Globals {
  //  MARK: - Public
  const val ENGAGE_OS = "android"
  const val CLEAN_INTERVAL = 15
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
   */
  const val REFRESH_INTERVAL: Long = 24 * 60 * 60 * 1000
//  MARK: - Internal
  internal val UTF8 = Charset.forName("UTF-8")
  internal val THREAD_POOL = createNewCachedThreadPool()
// MARK: - Private
  private fun createNewCachedThreadPool(): Executor = Executors.newCachedThreadPool {
    val thread = Thread(it)
    thread.setUncaughtExceptionHandler { t, e ->
      L.v("Uncaught exception caught in thread: " + t.id + " - " + (e.message ?: "no error message"))
      // Uses a random UUID when no beacon ID is configured, so an event is still stashed.
      val beaconId = ServiceLocator.engageConfig.engageConfig?.beaconID ?: UUID.randomUUID().toString()
      ServiceLocator.analytics.stashEvent(TelemetryEvent(beaconId, null, Event.Command.ReceivedUndeliveredContentCommandFromPlatform(), ExceptionUtil.convertExceptionToString(e)))
    }
    thread
  }
}
