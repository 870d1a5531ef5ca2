/*
 * Downloads content from a URL using a JWT and a dpi value, then reports a response code to a
 * completion URL.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError

internal interface IContentPushRepo {
    @Throws(EngageError::class)
    fun downloadContent(getUrl: String?, jwt: String?, dpi: Int): String?

    @Throws(EngageError::class)
    fun notifyContentDownloaded(
        context: Context?,
        doneUrl: String?,
        jwt: String?,
        responseCode: String?
    )
}
