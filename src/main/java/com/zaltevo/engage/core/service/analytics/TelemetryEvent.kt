package com.zaltevo.engage.core.service.analytics

import com.zaltevo.engage.core.util.DeviceStateUtil

/**
 * JvmOverloads gives Java callers constructors that drop trailing defaults. The timestamp default
 * is read again at each construction.
 */
class TelemetryEvent @JvmOverloads constructor(
    val tid: String?,
    val ctid: String?,
    val event: Event,
    val message: String? = null,
    parameters: EventParameters? = null,
    val measurement: Double? = null,
    val timestamp: Long = DeviceStateUtil.timestamp()
) {
    // The passed parameters are not kept; this always yields null.
    val parameters: EventParameters?
        get() = null

    /**
     * message and timestamp are left out, so events differing only in those compare equal.
     * parameters is always null, so that check never differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TelemetryEvent
        if (tid != other.tid) return false
        if (ctid != other.ctid) return false
        if (event != other.event) return false
        if (parameters != other.parameters) return false
        if (measurement != other.measurement) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal events always hash alike.
     */
    override fun hashCode(): Int {
        var result = tid?.hashCode() ?: 0
        result = 31 * result + (ctid?.hashCode() ?: 0)
        result = 31 * result + event.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (measurement?.hashCode() ?: 0)
        return result
    }
}
