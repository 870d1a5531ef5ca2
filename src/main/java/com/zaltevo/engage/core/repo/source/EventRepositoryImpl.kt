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

    override fun getCvidTidsFor(cvid: String): List<CvidAndTid> {
        return db.getTagsByKey(cvid)
    }

    override fun getContactId(aNumber: String): Long {
        return db.getContentIdByKey(aNumber)
    }

    override fun getUnsyncedCvidTids(): List<CvidAndTid> {
        return db.getAllMetadata()
    }

    override fun insertContacts(cvids: ArrayList<CvidAndTid>) = db.updateContentList(cvids)

    override fun deleteContacts(cvids: ArrayList<CvidAndTid>) = db.deleteAllByIds(cvids)
}
