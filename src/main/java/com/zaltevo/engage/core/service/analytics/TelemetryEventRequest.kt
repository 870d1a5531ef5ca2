/*
 * Builds the JSON body for a telemetry upload: the encoded events plus the app id, package name,
 * host and SDK versions, platform id and device id.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.DeviceUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TelemetryEventRequest(
    private val context: Context,
    private val events: List<TelemetryEvent>,
    private val config: IEngageConfig,
    private val prefs: IPreferences,
) {
    @Throws(JSONException::class)
    fun encode(): JSONObject = JSONObject().put(
        EVENTS_JSON_FIELD,
        JSONArray().apply {
            // For an empty list the range 0..-1 is empty, which gives an empty events array; the
            // indices keep the list order.
            for (i in 0 .. events.size - 1) {
                put(i, events[i].encode())
            }
        }
    ).put(
        APP_ID_JSON_FIELD, config.getEngageConfig()?.appId
    ).put(
        PACKAGE_NAME_JSON_FIELD, context.applicationContext.packageName
    ).put(
        HOST_VERSION_JSON_FIELD, DeviceUtil.getHostAppVersion(context)
    ).put(
        SDK_VERSION_JSON_FIELD, EngageApp.sdkVersion
    ).put(
        PLATFORM_ID_JSON_FIELD, prefs.getPlatformId(context)
    ).put(
        DEVICE_ID_JSON_FIELD, config.getDeviceId(context)
    )

    companion object {
        const val APP_ID_JSON_FIELD = "engageAppId"
        const val PACKAGE_NAME_JSON_FIELD = "packageName"
        const val HOST_VERSION_JSON_FIELD = "hostVersion"
        const val SDK_VERSION_JSON_FIELD = "sdkVersion"
        const val PLATFORM_ID_JSON_FIELD = "platformIdentifier"
        const val DEVICE_ID_JSON_FIELD = "deviceIdentifier"
        const val EVENTS_JSON_FIELD = "events"
    }
}
