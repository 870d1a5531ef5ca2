/*
 * Wraps one Event with its identifiers, optional message, parameters, measurement and timestamp,
 * and converts it to and from an org.json object. encode writes the event as a nested status and
 * code pair. fromJsonBody reads that shape back, rebuilding the event as Event.Custom and leaving
 * parameters null, since encode never writes them. Equality and hashing use the same five fields,
 * so message and timestamp affect neither.
 */
package com.zaltevo.engage.core.service.analytics

import com.zaltevo.engage.core.util.DeviceStateUtil
import org.json.JSONObject

/**
 * JvmOverloads gives Java callers overloads that drop the defaulted parameters from the last one
 * backwards, down to (tid, event); an omitted timestamp is taken when the object is built.
 */
class TelemetryEvent @JvmOverloads constructor(
    val tid: String?,
    val ctid: String? = null,
    val event: Event,
    val message: String? = null,
    parameters: EventParameters? = null,
    val measurement: Double? = null,
    val timestamp: Long = DeviceStateUtil.timestamp()
) {
    /**
     * Compared in equals but never written by encode, so a round trip through fromJsonBody loses
     * it.
     */
    val parameters: EventParameters? = parameters

    /**
     * message and timestamp are left out, so events differing only in those compare equal.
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

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, so objects that differ only in message or
        // timestamp hash alike.
        var result = tid?.hashCode() ?: 0
        result = 31 * result + (ctid?.hashCode() ?: 0)
        result = 31 * result + event.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (measurement?.hashCode() ?: 0)
        return result
    }

    /**
     * The JSON form of the event, as uploaded and as saved for a later upload.
     */
    fun encode(): JSONObject = JSONObject()
        .put(TID, tid)
        .put(CTID, ctid)
        .put(EVENT, JSONObject().put(STATUS, event.status).put(CODE, event.code))
        .put(MESSAGE, message)
        .put(MEASUREMENT, measurement)
        .put(TIMESTAMP, timestamp)

    /**
     * encode and fromJsonBody share these keys, so renaming one stops events saved under the old
     * key from being read; org.json's put with a null value stores nothing, so a null tid, ctid,
     * message or measurement is simply absent from the output.
     */
    companion object {
        private const val TID = "tid"
        private const val CTID = "ctid"
        private const val EVENT = "event"
        private const val STATUS = "status"
        private const val CODE = "code"
        private const val MESSAGE = "message"
        private const val MEASUREMENT = "measurement"
        private const val TIMESTAMP = "timestamp"

        /**
         * Reads an event saved with [encode] (or with Gson, which writes the same fields). The
         * event comes back as Event.Custom with its status and code.
         */
        @JvmStatic
        fun fromJsonBody(body: String): TelemetryEvent {
            // Throws JSONException if the body is not a JSON object or lacks event, status, code
            // or timestamp; optString alone would turn an absent or null field into an empty
            // string, which the takeIf guards turn into null instead.
            val json = JSONObject(body)
            val event = json.getJSONObject(EVENT)
            // With {"event":{"status":3,"code":50},"timestamp":7} this yields tid, ctid, message
            // and measurement null, Event.Custom(3, 50) and timestamp 7.
            return TelemetryEvent(
                json.optString(TID).takeIf { json.has(TID) && !json.isNull(TID) },
                json.optString(CTID).takeIf { json.has(CTID) && !json.isNull(CTID) },
                Event.Custom(event.getInt(STATUS), event.getInt(CODE)),
                json.optString(MESSAGE).takeIf { json.has(MESSAGE) && !json.isNull(MESSAGE) },
                null,
                if (json.has(MEASUREMENT) && !json.isNull(MEASUREMENT)) json.getDouble(MEASUREMENT) else null,
                json.getLong(TIMESTAMP)
            )
        }
    }
}
