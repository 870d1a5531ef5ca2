package com.zaltevo.engage.android.lookup.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.zaltevo.engage.core.util.DeviceIdProvider

/**
 * Connectivity, network operator and device details for the lookup and registration requests.
 */
object DeviceUtil {

    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * The same device id the SDK reports.
     */
    fun getDeviceId(context: Context): String = DeviceIdProvider.getDeviceId(context)

    // The network operator is the MCC (3 digits) followed by the MNC; empty when not registered
    fun getMcc(context: Context): String = getNetworkOperator(context).take(3)

    fun getMnc(context: Context): String = getNetworkOperator(context).drop(3)

    private fun getNetworkOperator(context: Context): String {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperator.orEmpty()
    }

    fun getDeviceName(): String = Build.MODEL

    fun getDeviceManufacturer(): String = Build.MANUFACTURER
}
