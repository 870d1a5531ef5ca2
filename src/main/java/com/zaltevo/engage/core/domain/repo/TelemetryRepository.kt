/*
 * Handles lists of TelemetryEvent through save, send, retry and cache calls. saveEvents takes an
 * ArrayList<*>, so its element type is not checked at compile time. The three methods that take a
 * Context declare status, config and IO exceptions, while cacheEvents declares only
 * EngageInternalException.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.EngageConfigException
import com.zaltevo.engage.core.util.exception.EngageInternalException
import java.io.IOException

interface TelemetryRepository {
    @Throws(EngageStatusException::class, EngageConfigException::class, IOException::class)
    fun saveEvents(
        context: Context,
        events: ArrayList<*>
    )

    @Throws(EngageStatusException::class, EngageConfigException::class, IOException::class)
    fun sendEvents(
        context: Context,
        events: List<TelemetryEvent>
    )

    @Throws(EngageInternalException::class)
    fun cacheEvents(events: List<TelemetryEvent>)

    @Throws(EngageStatusException::class, EngageConfigException::class, IOException::class)
    fun retryEvents(
        context: Context,
        events: List<TelemetryEvent>
    )
}
