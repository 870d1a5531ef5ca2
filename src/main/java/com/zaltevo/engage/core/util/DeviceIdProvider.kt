/*
 * Derives a device identifier: the lowercase hex SHA-256 of the Widevine DRM device-unique ID, or
 * the secure ANDROID_ID setting if any step of the DRM path throws.
 */
package com.zaltevo.engage.core.util

import android.content.Context
import android.media.MediaDrm
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceIdProvider {

    fun getDeviceId(context: Context): String {
        val uuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L) // Widevine UUID
        var deviceId: String? = null
        var mediaDrm: MediaDrm? = null

        try {
            mediaDrm = MediaDrm(uuid)
            val id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(id)
            val bytesId = digest.digest()
            // The 32 digest bytes become 64 hex characters.
            deviceId = bytesId.joinToString("") { HexByteFormatter(it)}
        } catch (e: Exception) {
            print(e.toString())
        } finally {
            // Releases the DRM object even when the property query failed, since construction may
            // already have succeeded.
            mediaDrm?.release()
        }
        return if (deviceId != null) deviceId
        else {
            Settings.Secure.getString(
                context.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
    }
}
