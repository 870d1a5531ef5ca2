package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ConfigRepository {
    /**
     * The stored push token; null before the first one.
     */
    fun getBearer(context: Context): String?

    /**
     * Nullable like getBearer, and savePhoneNumber accepts null as well.
     */
    fun getPhoneNumber(context: Context): String?

    fun savePhoneNumber(
        context: Context,
        number: String?
    )

    /**
     * Can fail with a status error or an internal error, and both are checked for Java callers.
     */
    @Throws(EngageStatusException::class, EngageInternalException::class)
    fun initialize(
        context: Context,
        baseUrl: String,
        isEnabled: Boolean,
        engageMode: Int,
        cloudZone: String,
        consentUrl: String,
        isSandboxMode: Boolean,
        containsSecrets: Boolean
    )
}
