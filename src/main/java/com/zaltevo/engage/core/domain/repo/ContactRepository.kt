/*
 * Declares lookups over contact metadata keyed by aNumber or cvid, which return plain id and tid
 * pairs, plus a bulk delete by cvid list. Every method declares EngageInternalException through
 * @Throws, which Java callers must handle. getCvidTidsFor accepts a null cvid and still returns a
 * list.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ContactRepository {
    @Throws(EngageInternalException::class)
    fun getIdWithANumber(aNumber: String): Long

    @Throws(EngageInternalException::class)
    fun getExpiredCvidTids(): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun getContactIdsAndTids(cvids: List<String>): List<ContactIdAndTid>

    @Throws(EngageInternalException::class)
    fun getUnsyncedCvidTids(): List<CvidAndTid>

    /**
     * Accepts a null cvid, and the result is non-null either way.
     */
    @Throws(EngageInternalException::class)
    fun getCvidTidsFor(cvid: String?): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteMetadata(cvids: List<String>)
}
