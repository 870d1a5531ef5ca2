/*
 * Turns Base64 text into the UTF-8 string its bytes encode, using Android's Base64 with default
 * flags.
 */
package com.zaltevo.engage.core.service.firebase.constants

import android.util.Base64
import kotlin.text.Charsets

internal object Base64Decoder {
    @Suppress("SameParameterValue")
    fun decode(input: String?): String {
        return Base64.decode(input, Base64.DEFAULT).toString(Charsets.UTF_8)
    }
}
