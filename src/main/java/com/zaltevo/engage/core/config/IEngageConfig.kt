package com.zaltevo.engage.core.config

import android.content.Context

interface IEngageConfig {
    val engageConfig: EngageConfig
    fun initializeLocalConfig(context: Context): EngageConfig
    /**
     * Unlike initializeLocalConfig, this accepts a null context.
     */
    fun getDeviceId(context: Context?): String
    /**
     * Values are untyped, so callers must check the type per key.
     */
    fun getExtraMetadata(key: String): Any?
    fun setCleanupWorkerTimeInterval(timeInMin: Int): Int
}
