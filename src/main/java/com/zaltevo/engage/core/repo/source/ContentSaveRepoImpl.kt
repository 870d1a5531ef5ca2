/*
 * Saves and deletes content metadata, ANumbers and per-contact content in IDatabase, with each
 * method passing straight through. The nullable-parameter methods assert non-null with !!, so a
 * null argument throws NullPointerException before the database is touched. The Koin-facing
 * methods with non-null parameters delegate to them and share their behavior.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.repo.EngageContentRepository
import com.zaltevo.engage.core.domain.repo.IContentSaveRepo
import com.zaltevo.engage.core.util.exception.EngageInternalException

/**
 * Represents the repository implementation for saving Engage metadata and content; the Koin line
 * reaches the same calls as its [EngageContentRepository].
 *
 * @property db interface used to interact with the SDK database
 */
internal class ContentSaveRepoImpl(
    private val db: IDatabase
) : IContentSaveRepo, EngageContentRepository {

    @Throws(EngageInternalException::class)
    override fun saveContentMetadata(
        metadata: EngageContentMetadata?
    ): Boolean {
        return db.insertMetadata(metadata!!)
    }

    @Throws(EngageInternalException::class)
    override fun getContactIdByContent(engageContent: EngageContent?): Long {
        return db.getContactIdByContent(engageContent!!)
    }

    override fun getANumbersWithCVID(cvid: String?): List<String> {
        return db.getANumbersWithCVID(cvid!!)
    }

    @Throws(EngageInternalException::class)
    override fun saveANumbers(content: EngageContent?) {
        db.insertANumber(content!!)
    }

    @Throws(EngageInternalException::class)
    override fun deleteMetadataByContactID(contactId: Long) {
        db.deleteMetadataByContactId(contactId)
    }

    override fun saveContentWithContactID(content: EngageContent?, contactId: Long) {
        db.insertContent(content!!, contactId)
    }

    override fun saveMetadata(metadata: EngageContentMetadata) = saveContentMetadata(metadata)

    override fun saveANumbersOf(content: EngageContent) = saveANumbers(content)

    override fun saveContentForContact(content: EngageContent, contactId: Long) =
        saveContentWithContactID(content, contactId)

    override fun getANumbersFor(cvid: String?) = getANumbersWithCVID(cvid)

    /**
     * Despite its name, deleteContentByContactId delegates to deleteMetadataByContactID and so
     * ends in db.deleteMetadataByContactId.
     */
    override fun deleteContentByContactId(contactId: Long) = deleteMetadataByContactID(contactId)
}
