/*
 * Holds device, app, carrier, time-zone and user-number values in one record, which the network
 * lookup takes alongside each number.
 */
package com.zaltevo.engage.android.lookup

data class DeviceInfoEntity(
    val packageName: String,
    val apkVersion: String,
    val deviceId: String,
    val msisdn: String,
    val mcc: String,
    val mnc: String,
    val osLevel: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val timezone: String,
    val daylightSavingsTime: Boolean
)
