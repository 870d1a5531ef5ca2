package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException

interface TokenRepository {
    @Throws(EngageStatusException::class)
    fun storeToken(
        context: Context,
        id: String,
        bearer: String,
        token: String
    )

    /**
     * Returns null when no token is produced. contactId is an Int here, while contact ids are Long
     * elsewhere.
     */
    @Throws(EngageStatusException::class)
    fun fetchToken(
        bearer: String,
        token: String,
        contactId: Int
    ): String?
}
