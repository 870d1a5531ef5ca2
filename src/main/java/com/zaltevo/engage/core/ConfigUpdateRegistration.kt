package com.zaltevo.engage.core

/**
 * Holds the listener told, on the main thread, when the platform sends an updated remote config
 * command.
 */
object ConfigUpdateRegistration {
    fun interface ConfigUpdateListener {
        fun onReceived()
    }

    @JvmStatic
    var updateListener: ConfigUpdateListener? = null
}
