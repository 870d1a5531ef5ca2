/*
 * Decodes a hard-coded Base64 constant as UTF-8 and returns the resulting text as is.
 */
package com.zaltevo.engage.firebase

import android.util.Base64
import kotlin.text.Charsets

internal fun decodeBase64Value(): String {
    val base64Encoded = "Njc0MTE5MzMwNjE5"
    val base64Decoded = Base64.decode(base64Encoded, Base64.DEFAULT)
    val value = String(base64Decoded, Charsets.UTF_8)
    return value
}
