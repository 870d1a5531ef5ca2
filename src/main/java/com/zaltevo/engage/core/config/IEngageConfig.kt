/*
 * Extends the config provider with local config loading and a cleanup-worker interval setter.
 */
package com.zaltevo.engage.core.config

import android.content.Context

interface IEngageConfig : EngageConfigProvider {
    fun initializeLocalConfig(context: Context): EngageConfig
    fun setCleanupWorkerTimeInterval(timeInMin: Int): Int
}
