/*
 * Loads EngageContent for an aNumber, which may be null, and reports cleanup done with an auth and
 * tracking id. The two methods declare different exception types.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ContentRepository {
    @Throws(EngageInternalException::class)
    fun loadContent(aNumber: String): EngageContent?

    @Throws(EngageStatusException::class)
    fun notifyCleanupDone(
        context: Context,
        auth: String,
        trackingId: String
    )
}
