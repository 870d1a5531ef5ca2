/*
 * Declares fetching undelivered content strings; the key is nullable, and
 * UndeliveredContentRepository returns an empty list without it.
 */
package com.zaltevo.engage.core.repo

interface UndeliveredContentNetwork {
    fun getUndeliveredContents(
        streamId: String,
        key: String?,
    ): List<String>
}
