package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.repo.ContactRepository
import org.koin.core.annotation.Single

/**
 * Thin pass-through to EngageStorage, with no caching or error mapping.
 */
@Single
internal class EventRepositoryImpl(
    private val db: EngageStorage,
) : ContactRepository {
    override fun getAllCvidTids(): List<CvidAndTid> {
        return db.getAllTelemetryEvents()
    }

    override fun getCvidTidsFor(cvid: String?): List<CvidAndTid> {
        return db.getContentFromEngageKey(cvid!!)
    }

    override fun getContactId(aNumber: String): Long {
        return db.getIdFromEngageKey(aNumber)
    }

    override fun getUnsyncedCvidTids(): List<CvidAndTid> {
        return db.getAllMetadata()
    }

    override fun insertContacts(cvids: List<String>) = db.updateContentList(ArrayList(cvids))

    override fun deleteContacts(cvids: List<String>) = db.deleteAllByIds(cvids)
}
