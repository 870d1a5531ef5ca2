/*
 * Declares a network call reporting that cleanup is done for a stream and key.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

interface CleanupNetwork {
    fun notifyCleanupDone(
        context: Context,
        key: String,
        streamId: String,
    )
}
