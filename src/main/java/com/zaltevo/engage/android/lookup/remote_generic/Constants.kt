/*
 * Holds the base URL that the generic lookup service is registered under.
 */
package com.zaltevo.engage.android.lookup.remote_generic

object Constants {
    // Endpoints
    const val URL_LOOKUP = "https://lookup.example/"
}
