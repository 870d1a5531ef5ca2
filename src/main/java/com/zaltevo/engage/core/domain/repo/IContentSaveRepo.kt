/*
 * Stores content metadata, content keyed by a contact ID, and a-numbers, and reads them back.
 * getContactIdByContent returns the Long contact ID type that the save and delete methods take.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface IContentSaveRepo {
    @Throws(EngageInternalException::class)
    fun saveContentMetadata(metadata: EngageContentMetadata?): Boolean

    /**
     * Unlike most methods here, this one declares no EngageInternalException.
     */
    fun saveContentWithContactID(content: EngageContent?, contactID: Long)

    @Throws(EngageInternalException::class)
    fun saveANumbers(content: EngageContent?)

    /**
     * The list and its entries may both be null.
     */
    fun getANumbersWithCVID(cvid: String?): List<String?>?

    @Throws(EngageInternalException::class)
    fun getContactIdByContent(content: EngageContent?): Long

    @Throws(EngageInternalException::class)
    fun deleteMetadataByContactID(contactID: Long)
}
