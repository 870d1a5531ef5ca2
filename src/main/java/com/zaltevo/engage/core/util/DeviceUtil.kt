package com.zaltevo.engage.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings

import com.zaltevo.engage.core.util.log.L

import java.io.IOException
import java.security.MessageDigest
import java.util.UUID

/**
 * Device identifiers and host app details.
 */
object DeviceUtil {
  /**
   * Return the MediaDrm device unique id or null in case failed
   */
  private fun getUniqueIdFromMedia(): String? {
    val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    var mediaDrm: MediaDrm? = null
    try {
      mediaDrm = MediaDrm(WIDEVINE_UUID)
      val widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
      val md = MessageDigest.getInstance("SHA-256")
      md.update(widevineId)
      val id = md.digest()
      // A SHA-256 digest is 32 bytes, so the id is always 64 hex characters.
      return toHexString(id)
    } catch (ex: Exception) {
      System.out.print(ex.toString())
      // Null makes getDeviceIdentifier fall back to ANDROID_ID.
      return null
    } finally {
      // close() is used from API 28, release() before that
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        mediaDrm?.close()
      } else {
        @Suppress("DEPRECATION")
        mediaDrm?.release()
      }
    }
  }

  @Throws(IOException::class)
  private fun toHexString(id: ByteArray): String = id.joinToString("") { "%02x".format(it) }

  /**
   * Return device android id
   */
  @SuppressLint("HardwareIds")
  private fun getAndroidId(context: Context): String = Settings.Secure.getString(
    context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID
  )

  /**
   * Return device unique id (at first get from mediaDrm then android_id)
   */
  fun getDeviceIdentifier(context: Context): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    getUniqueIdFromMedia() ?: getAndroidId(context)
  } else {
    getAndroidId(context)
  }

  /**
   * Return the version name for the hosting application.
   */
  fun getHostAppVersion(context: Context): String {
    val appContext = context.applicationContext
    try {
      return appContext.packageManager
        .getPackageInfo(appContext.packageName, 0)
        .versionName
    } catch (ex: Throwable) {
      L.e(ex.message)
    }
    // Empty string when the package lookup fails.
    return ""
  }
}
