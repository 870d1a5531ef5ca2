package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface EngageContentRepository {
    @Throws(EngageInternalException::class)
    fun deleteContentByContactId(contactId: Long)

    @Throws(EngageInternalException::class)
    fun saveANumbersOf(content: EngageContent)

    /**
     * Unlike saveANumbersOf, this declares no checked exception.
     */
    fun saveContentForContact(
        content: EngageContent,
        contactId: Long
    )

    @Throws(EngageInternalException::class)
    fun saveMetadata(metadata: EngageContentMetadata): Boolean

    /**
     * Takes a nullable cvid and always returns a non-null list.
     */
    fun getANumbersFor(cvid: String?): List<String>
}
