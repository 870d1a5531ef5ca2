/*
 * Declares scheduling a retry and scheduling periodic work, each given a Context.
 */
package com.zaltevo.engage.core.repo

import android.content.Context

interface ServiceLifecycle {
    fun scheduleRetry(context: Context)

    fun schedulePeriodicWork(context: Context)
}
