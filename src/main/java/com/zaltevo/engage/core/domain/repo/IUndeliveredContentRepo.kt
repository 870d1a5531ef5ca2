/*
 * Fetches undelivered content as string maps for a push token and API key.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageError

internal interface IUndeliveredContentRepo {
    @Throws(EngageError::class)
    fun getUndeliveredContents(pushToken: String?, apiKey: String?): List<Map<String, String>>
}
