package com.zaltevo.engage.core.util

// The older name of the device state helpers.
internal typealias SystemUtil = DeviceStateUtil
