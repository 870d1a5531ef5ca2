/*
 * Queries and deletions for cleaning up stored content. Lookups return CvidAndTid pairs for
 * expired content, for content with an empty number, or for a program ID. Deletions remove
 * a-number mappings together with their content, or whole program IDs. getIdWithANumber returns a
 * Long id, and deleteANumberMappingsAndContent takes a Long id. Every method declares
 * EngageInternalException.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.util.exception.EngageInternalException

internal interface IContentCleanRepo {
    @Throws(EngageInternalException::class)
    fun getIDsOfExpiredContent(): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun getIDsOfEmptyNumber(): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun getIdWithANumber(aNumber: String?): Long

    @Throws(EngageInternalException::class)
    fun deleteANumberMappingsAndContent(id: Long)

    @Throws(EngageInternalException::class)
    fun getIDsByProgramID(programID: String?): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun getExpiredIDsByProgramID(programID: String?): List<CvidAndTid>

    /**
     * Takes a list of program IDs, unlike the single-ID lookups above; the list and its entries
     * are both nullable.
     */
    @Throws(EngageInternalException::class)
    fun deleteProgramIDs(programID: List<String?>?)

    /**
     * Reads the ContactIdAndTid pairs of the programs' content; it deletes nothing.
     */
    @Throws(EngageInternalException::class)
    fun getContactIdsAndTidsByProgramID(programID: List<String?>?): List<ContactIdAndTid>
}
