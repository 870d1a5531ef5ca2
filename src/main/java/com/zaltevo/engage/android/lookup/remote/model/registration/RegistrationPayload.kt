/*
 * Describes the device and app for a registration call as one Gson-mapped object. Each Kotlin
 * property is written under the wire key in its @SerializedName, so the names differ:
 * deviceManufacturer goes out as "devmake" and osVersion as "os_level". Every field is nullable
 * and defaults to null, so callers set only what they know.
 */
package com.zaltevo.engage.android.lookup.remote.model.registration

import com.zaltevo.engage.android.lookup.remote.model.BasePayload
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * With default Gson settings a null field is left out of the JSON. imei is a Long, so it is
 * written as a JSON number rather than a string, and trialDaysLeft is written as an integer.
 */
class RegistrationPayload(
        @SerializedName("token")
        @Expose
        var token: String? = null,
        @SerializedName("devid")
        @Expose
        var devid: String? = null,
        @SerializedName("fcmkey")
        @Expose
        var fcmkey: String? = null,
        @SerializedName("app")
        @Expose
        var app: String? = null,
        @SerializedName("apk")
        @Expose
        var apk: String? = null,
        @SerializedName("devmake")
        @Expose
        var deviceManufacturer: String? = null,
        @SerializedName("devmodel")
        @Expose
        var deviceModel: String? = null,
        @SerializedName("os_level")
        @Expose
        var osVersion: String? = null,
        @SerializedName("days_left_in_trial")
        @Expose
        var trialDaysLeft: Int? = null,
        @SerializedName("npanxx")
        @Expose
        var npanxx: String? = null,
        @SerializedName("mdn")
        @Expose
        var mdn: String? = null,
        @SerializedName("aliased_app_name")
        @Expose
        var aliasedApp: String? = null,
        @SerializedName("imei")
        @Expose
        var imei: Long? = null,
        @SerializedName("mnc")
        @Expose
        var mnc: String? = null,
        @SerializedName("mcc")
        @Expose
        var mcc: String? = null,
        @SerializedName("ag_alert")
        @Expose
        var agAlertsEnabled: Boolean? = null,
        @SerializedName("anchorfree_version")
        @Expose
        var anchorFreeVersion: String? = null,
        @SerializedName("ag_state")
        @Expose
        var state: String? = null,
        @SerializedName("anchorfree_id")
        @Expose
        var anchorFreeId : String? = null
): BasePayload()
