/*
 * Exposes contact-id records from EngageStorage, with each method delegating to a single storage
 * call.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.repo.ContactRepository
import org.koin.core.annotation.Single

@Single
internal class EventRepositoryImpl(
    private val db: EngageStorage,
) : ContactRepository {
    override fun getExpiredCvidTids(): List<CvidAndTid> {
        return db.getListOfExpiredIds()
    }

    override fun getCvidTidsFor(cvid: String?): List<CvidAndTid> {
        // A null cvid throws NullPointerException here despite the nullable parameter type.
        return db.getListOfIdsByCvid(cvid!!)
    }

    override fun getIdWithANumber(aNumber: String): Long {
        return db.getIdWithANumber(aNumber)
    }

    override fun getUnsyncedCvidTids(): List<CvidAndTid> {
        return db.getListOfEmptyNumbers()
    }

    /**
     * The list is copied into a new ArrayList before it is passed to storage.
     */
    override fun getContactIdsAndTids(cvids: List<String>) = db.getContactIdsAndTids(ArrayList(cvids))

    override fun deleteMetadata(cvids: List<String>) = db.deleteMetadata(cvids)
}
