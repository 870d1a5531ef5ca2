package com.zaltevo.engage.core.util

import com.zaltevo.engage.core.BuildConfig

/**
 * The state of the device and of this build, as the SDK's logging and telemetry read it.
 */
internal object DeviceStateUtil {
    fun isDebugBuild(): Boolean = BuildConfig.DEBUG
}
