package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ConfigRepository {
    /**
     * The stored push token; null before the first one.
     */
    fun getSavedToken(context: Context): String?

    /**
     * The Firebase token, or the stored one without the Firebase component. Nullable like
     * getSavedToken, and savePushToken accepts null as well.
     */
    fun getPushToken(context: Context): String?

    fun savePushToken(
        context: Context,
        token: String?
    )

    /**
     * Can fail with a status error or an internal error, and both are checked for Java callers.
     */
    @Throws(EngageStatusException::class, EngageInternalException::class)
    fun refreshPushToken(
        context: Context,
        token: String,
        canShowContent: Boolean,
        permissionDetails: Int,
        apiKey: String,
        carrierInfo: String,
        forceRefresh: Boolean,
        isLastTokenRefresh: Boolean
    )
}
