package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface EngageContentRepository {
    @Throws(EngageInternalException::class)
    fun deleteContentById(contentId: Long)

    @Throws(EngageInternalException::class)
    fun saveContent(content: EngageContent)

    /**
     * Unlike saveContent, this declares no checked exception.
     */
    fun saveContentWithTimestamp(
        content: EngageContent,
        timestamp: Long
    )

    @Throws(EngageInternalException::class)
    fun isContentDelivered(content: EngageContentMetadata): Boolean

    /**
     * Takes a nullable contactId and always returns a non-null list.
     */
    fun getContentIdsFor(contactId: String?): List<String>
}
