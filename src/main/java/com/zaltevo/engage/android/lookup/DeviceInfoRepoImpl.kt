/*
 * Answers each IDeviceInfoRepo query from the Android Context, Build constants or the DeviceUtil,
 * DateUtil and Prefs helpers, one value per call. The class keeps no state beyond the Context, so
 * every getter reads its source again each time it is called. getApkVersion reuses getPackageName
 * to ask PackageManager about this app itself.
 */
package com.zaltevo.engage.android.lookup

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.zaltevo.engage.android.lookup.util.DateUtil
import com.zaltevo.engage.android.lookup.util.DeviceUtil
import com.zaltevo.engage.android.services.Prefs

class DeviceInfoRepoImpl(
    val context: Context
) : IDeviceInfoRepo {

    override fun getPackageName(): String = context.packageName

    override fun getApkVersion(): String {
        return try {
            context.packageManager.getPackageInfo(getPackageName(), 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            // Only a missing package is caught, and it yields the version "0"; any other exception
            // passes to the caller.
            e.printStackTrace()
            "0"
        }
    }

    override fun getDeviceId(): String {
        return DeviceUtil.getDeviceId(context)
    }

    // The stored number carries a leading character that is stripped here
    override fun getMsisdn(): String {
        // drop(1) leaves an empty stored number empty instead of throwing.
        return Prefs.getNumberByUser(context).drop(1)
    }

    override fun getMcc(): String {
        return DeviceUtil.getMcc(context)
    }

    override fun getMnc(): String {
        return DeviceUtil.getMnc(context)
    }

    override fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    override fun getDeviceModel(): String {
        return DeviceUtil.getDeviceName()
    }

    override fun getDeviceManufacturer(): String {
        return DeviceUtil.getDeviceManufacturer()
    }

    override fun getTimezone(): String {
        return DateUtil.getTimeZoneTZ()
    }

    override fun getIsDaylightSavingsActive(): Boolean {
        return DateUtil.dstActive
    }
}
