package com.zaltevo.engage.core.repo.model

import android.content.Context
import android.os.Build

import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.util.SystemUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Token and device details, serialized by [toJson].
 *
 * @param token Token value.
 * @param tokenType Type of the token.
 * @param enabled Store the enable state.
 * @param sdkVersion Version of the Engage SDK that's running on the device.
 * @param osVersion Version of the operating system.
 * @param hasPermissions Whether the app has the required permissions.
 * @param permDetails Bit mask of granted [Permission] ids.
 * @param deviceId Device identifier.
 * @param platformId Platform identifier.
 * @param carrierInfo Device carrier information.
 */
data class TokenRepoModel(
    val token: String,
    val tokenType: String,
    val enabled: Boolean,
    val sdkVersion: String,
    val osVersion: String,
    val hasPermissions: Boolean,
    val permDetails: Int,
    val deviceId: String?,
    val platformId: String?,
    val carrierInfo: String?
) {
    /**
     * A null deviceId, platformId or carrierInfo leaves that key out, since put with a null value
     * removes the mapping. Dpi is sent as a string.
     */
    @Throws(JSONException::class)
    fun toJson(context: Context): JSONObject =
        JSONObject().put(FIELD_TOKEN, token)
            .put(FIELD_TOKEN_TYPE, tokenType)
            .put(FIELD_ENABLED, enabled)
            .put(FIELD_SDK_VERSION, sdkVersion)
            .put(FIELD_OS, "android")
            .put(FIELD_OS_VERSION, osVersion)
            .put(FIELD_MODEL, Build.MODEL)
            .put(FIELD_HAS_PERMISSION, hasPermissions)
            .put(FIELD_DPI, SystemUtil.getDpi(context).toString())
            .put(FIELD_PERM_DETAIL, permDetailsToPermArray())
            .put(FIELD_DEVICE_ID, deviceId)
            .put(FIELD_PLATFORM_ID, platformId)
            .put(FIELD_CARRIER_INFO, carrierInfo)

    /**
     * Lists granted permissions by name in a fixed order; a mask of zero yields an empty array.
     */
    fun permDetailsToPermArray(): JSONArray {
        val arrayPerm = JSONArray()

        // A permission matches only when every bit of its id is set; a mask holding CONTACT and
        // OVERLAY gives ["contact", "overlay"].
        if (permDetails and Permission.CONTACT.id == Permission.CONTACT.id)
            arrayPerm.put("contact")

        if (permDetails and Permission.CALL_LOG.id == Permission.CALL_LOG.id)
            arrayPerm.put("calllog")

        if (permDetails and Permission.PHONE_STATE.id == Permission.PHONE_STATE.id)
            arrayPerm.put("phone")

        if (permDetails and Permission.OVERLAY.id == Permission.OVERLAY.id)
            arrayPerm.put("overlay")

        return arrayPerm
    }

    /**
     * These are the keys of the JSON payload, so renaming one changes what the receiver reads.
     */
    companion object {
        internal const val FIELD_TOKEN = "token"
        internal const val FIELD_TOKEN_TYPE = "tokenType"
        internal const val FIELD_ENABLED = "enabled"
        internal const val FIELD_SDK_VERSION = "sdkVersion"
        internal const val FIELD_OS = "os"
        internal const val FIELD_OS_VERSION = "osVersion"
        internal const val FIELD_MODEL = "model"
        internal const val FIELD_HAS_PERMISSION = "hasPermissions"
        internal const val FIELD_DPI = "dpi"
        internal const val FIELD_PERM_DETAIL = "permissionDetails"
        internal const val FIELD_DEVICE_ID = "deviceIdentifier"
        internal const val FIELD_PLATFORM_ID = "platformIdentifier"
        internal const val FIELD_CARRIER_INFO = "carrierInfo"
    }
}
