/*
 * Declares requesting a session token for a stream and reporting named session events.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

interface ApiSessionNetwork {
    fun requestSessionToken(
        streamId: String,
        apiKey: String,
        tokenType: Int,
    ): String

    fun sendSessionEvent(
        context: Context?,
        token: String?,
        apiKey: String,
        eventName: String,
    )
}
