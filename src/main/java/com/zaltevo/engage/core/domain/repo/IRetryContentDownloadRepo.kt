/*
 * Holds a content push message for a later download retry: insert stores one, get returns one or
 * null, and delete clears it.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.util.exception.EngageInternalException

internal interface IRetryContentDownloadRepo {
    fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage?

    @Throws(EngageInternalException::class)
    fun deleteContentDownloadRetryPushMessage()

    @Throws(EngageInternalException::class)
    fun insertContentDownloadRetryPushMessage(contentPushMessage: PushMessage.ContentMessage?)
}
