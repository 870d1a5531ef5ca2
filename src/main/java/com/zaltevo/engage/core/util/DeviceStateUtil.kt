package com.zaltevo.engage.core.util

import android.app.KeyguardManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import com.zaltevo.engage.core.BuildConfig

/**
 * The state of the device and of this build, as the SDK's logging and telemetry read it.
 */
internal object DeviceStateUtil {
    fun isDebugBuild(): Boolean = BuildConfig.DEBUG

    private var lastTimestamp = 0L

    /**
     * Milliseconds now, strictly increasing from call to call: an event's timestamp is the key it is
     * stored under until it is sent, so two events made in one millisecond each keep their own.
     */
    @Synchronized
    fun timestamp(): Long = maxOf(System.currentTimeMillis(), lastTimestamp + 1).also { lastTimestamp = it }

    private fun powerManager(context: Context) =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager

    private fun connectivityManager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isInDozeMode(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager(context).isDeviceIdleMode

    fun isBatterySaverOn(context: Context): Boolean = powerManager(context).isPowerSaveMode

    fun isDataSaverOn(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            connectivityManager(context).restrictBackgroundStatus ==
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED

    fun hasConnection(context: Context): Boolean =
        connectivityManager(context).activeNetworkInfo?.isConnected == true

    fun isNetworkUnavailable(context: Context): Boolean = !hasConnection(context)

    /**
     * The battery charge in percent, or null when the battery state is not known.
     */
    fun getBatteryLevel(context: Context): Double? {
        val battery = context.applicationContext
            .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return null
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level < 0 || scale <= 0) null else level * 100.0 / scale
    }

    // The app standby bucket (UsageStatsManager.STANDBY_BUCKET_*), from API 28.
    fun getStandbyBucket(context: Context): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
        } else {
            0
        }

    fun getDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    // The device is locked (keyguard shown).
    fun isDeviceLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    fun isInteractive(context: Context): Boolean = powerManager(context).isInteractive
}
