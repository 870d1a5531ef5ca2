/*
 * Base for request payloads: each subclass inherits three nullable device time fields, which Gson
 * writes under short keys next to the subclass's own fields.
 */
package com.zaltevo.engage.android.lookup.remote.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

abstract class BasePayload : Serializable {
    @SerializedName("devtz")
    @Expose
    var deviceTimeZone: String? = null

    @SerializedName("devts")
    @Expose
    var deviceTimestamp: Long? = null

    @SerializedName("devds")
    @Expose
    var isDstActive: Boolean? = null
}
