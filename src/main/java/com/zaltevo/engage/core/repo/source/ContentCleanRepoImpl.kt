package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.repo.IContentCleanRepo
import com.zaltevo.engage.core.util.exception.EngageInternalException

/**
 * Represents the repository implementation for cleaning expired Engage content.
 *
 * @property db interface used to interact with the SDK database
 */
internal class ContentCleanRepoImpl(private val db: IDatabase) : IContentCleanRepo {

    @Throws(EngageInternalException::class)
    override fun getIDsByProgramID(cvid: String?) = db.getListOfIdsByCvid(cvid!!)

    @Throws(EngageInternalException::class)
    override fun getExpiredIDsByProgramID(cvid: String?) = db.getListOfExpiredIdsByCvid(cvid!!)

    @Throws(EngageInternalException::class)
    override fun getIDsOfExpiredContent() = db.getListOfExpiredIds()

    @Throws(EngageInternalException::class)
    override fun getIDsOfEmptyNumber() = db.getListOfEmptyNumbers()

    @Throws(EngageInternalException::class)
    override fun getIdWithANumber(aNumber: String?) = db.getIdWithANumber(aNumber!!)

    @Throws(EngageInternalException::class)
    override fun deleteANumberMappingsAndContent(id: Long) = db.deleteANumberMappingsAndContent(id)
    /**
     * The whole cvids list goes to db in one call, so several programs' metadata can be removed at
     * once.
     */
    @Throws(EngageInternalException::class)
    override fun deleteProgramIDs(cvids: List<String?>?) = db.deleteMetadata(cvids.orEmpty().filterNotNull())

    /**
     * Returns the id and tid pairs that db.getContactIdsAndTids reads, so callers still have them
     * after the rows are gone.
     */
    @Throws(EngageInternalException::class)
    override fun getContactIdsAndTidsByProgramID(cvids: List<String?>?): List<ContactIdAndTid> =
        db.getContactIdsAndTids(cvids.orEmpty().filterNotNull())
}
