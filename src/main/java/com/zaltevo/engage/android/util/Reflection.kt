/*
 * Points the core config at an alternate endpoint at runtime through reflection, then saves the
 * same value via Prefs so the stored endpoint matches the in-memory one.
 */
package com.zaltevo.engage.android.util

import android.content.Context
import com.zaltevo.engage.android.services.Prefs

object Reflection {

    fun setIrelandEndPoint(context: Context) {
        val engageAppParamsClass = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")
        val configField = engageAppParamsClass.getDeclaredField("config")
        configField.isAccessible = true
        // Reading with a null receiver requires config to be a static field; if it holds null, the
        // javaClass call below throws.
        val config = configField[null]

        val endpointField = config.javaClass.getDeclaredField("endpoint")
        endpointField.isAccessible = true
        endpointField[config] = "https://api.alt-region.example"
        Prefs.saveEndPoint(context, "https://api.alt-region.example")
    }
}
