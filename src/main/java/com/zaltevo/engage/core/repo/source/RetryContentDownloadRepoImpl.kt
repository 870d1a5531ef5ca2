package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.IRetryContentDownloadRepo
import com.zaltevo.engage.core.domain.repo.PushMessageRepository
import com.zaltevo.engage.core.util.exception.EngageInternalException

/**
 * None of these calls take a key: get returns one message or null, and delete takes no argument.
 * The same calls serve as the Koin line's [PushMessageRepository].
 */
internal class RetryContentDownloadRepoImpl(
    val db: IDatabase
) : IRetryContentDownloadRepo, PushMessageRepository {
    override val message: PushMessage.ContentMessage?
        get() = getContentDownloadRetryPushMessage()

    override fun saveMessage(message: PushMessage.ContentMessage) = insertContentDownloadRetryPushMessage(message)

    override fun clearMessage() = deleteContentDownloadRetryPushMessage()

    @Throws(EngageInternalException::class)
    override fun insertContentDownloadRetryPushMessage(pushMessage: PushMessage.ContentMessage?) {
        db.insertContentDownloadRetryPushMessage(pushMessage!!)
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
