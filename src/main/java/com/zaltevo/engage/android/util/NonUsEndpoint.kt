/*
 * Holds one constant base URL for the non-US service.
 */
package com.zaltevo.engage.android.util

object NonUsEndpoint {
    const val endpoint = "https://www.intl-service.example/"
}
