/*
 * Declares two calls keyed by a URL and jwt. fetchContent returns a String for a dpi, or null, and
 * reportDownloadStatus sends a response code for doneUrl.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException

interface TokenRepository {
    @Throws(EngageStatusException::class)
    fun reportDownloadStatus(
        context: Context,
        doneUrl: String,
        jwt: String,
        responseCode: String
    )

    /**
     * Returns null when no content is downloaded.
     */
    @Throws(EngageStatusException::class)
    fun fetchContent(
        getUrl: String,
        jwt: String,
        dpi: Int
    ): String?
}
