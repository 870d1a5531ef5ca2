package com.zaltevo.engage.core.util

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams

/**
 * The restriction state of this SDK instance. The SDK is restricted when its configuration can't
 * be loaded (for example, when the assets hold more than one configuration file); every Engage
 * call is then switched off.
 */
class EngageUtils internal constructor(
    private val appParams: EngageAppParams,
    private val context: Context
) {
    // The failure that restricts the SDK; the configuration is loaded on first read.
    private val restriction: Exception? by lazy {
        try {
            appParams.getEngageConfig() ?: appParams.initializeLocalConfig(context)
            null
        } catch (e: Exception) {
            e
        }
    }

    val isRestricted: Boolean
        get() = restriction != null

    fun describe(): String =
        restriction?.let { "Engage SDK is restricted: ${it.message}." } ?: "Engage SDK is not restricted."
}
