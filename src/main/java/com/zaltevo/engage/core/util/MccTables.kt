package com.zaltevo.engage.core.util

/**
 * MCC to region and to language code, filled on first use by PhoneNumberParser.
 */
internal object MccTables {
    val mccToRegion = HashMap<Int, String>()
    val mccToLanguage = HashMap<Int, String>()
}
