/*
 * EngageBuilder builds an EngageAppSettingsImpl for this interface and returns it from
 * appSettingsInstance.
 */
package com.zaltevo.engage.core

import android.content.Context

interface IEngageAppSettings {
    fun isEnabled(context: Context): Boolean
    fun isEngageMessage(pushMessageData: Map<String, String>): Boolean
    fun isPhoneNumberRegistered(context: Context, number: String): Boolean
    val sdkVersion: String
    fun getRegisteredPhoneNumbers(context: Context): List<String>
}
