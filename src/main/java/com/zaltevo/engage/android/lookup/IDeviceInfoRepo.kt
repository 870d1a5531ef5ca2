/*
 * Declares one getter per device, app, carrier, user-number and time-zone value, matching the
 * fields of DeviceInfoEntity.
 */
package com.zaltevo.engage.android.lookup

interface IDeviceInfoRepo {
    fun getPackageName(): String
    fun getApkVersion(): String
    fun getDeviceId(): String
    fun getMsisdn(): String
    fun getMcc(): String
    fun getMnc(): String
    fun getAndroidVersion(): String
    fun getDeviceModel(): String
    fun getDeviceManufacturer(): String
    fun getTimezone(): String
    fun getIsDaylightSavingsActive(): Boolean
}
