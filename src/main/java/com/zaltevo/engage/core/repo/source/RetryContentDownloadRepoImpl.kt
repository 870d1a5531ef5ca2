package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.IRetryContentDownloadRepo
import com.zaltevo.engage.core.util.exception.EngageInternalException

/**
 * None of these calls take a key: get returns one message or null, and delete takes no argument.
 */
internal class RetryContentDownloadRepoImpl(
    val db: IDatabase
) : IRetryContentDownloadRepo {
    @Throws(EngageInternalException::class)
    override fun insertContentDownloadRetryPushMessage(pushMessage: PushMessage.ContentMessage) {
        db.insertContentDownloadRetryPushMessage(pushMessage)
    }

    @Throws(EngageInternalException::class)
    override fun deleteContentDownloadRetryPushMessage() {
        db.deleteContentDownloadRetryPushMessage()
    }

    /**
     * Null means db has no saved message to retry.
     */
    override fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage? {
        return db.getContentDownloadRetryPushMessage()
    }
}
