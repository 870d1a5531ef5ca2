package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ContactRepository {
    @Throws(EngageInternalException::class)
    fun getContactId(contactId: String): Long

    @get:Throws(EngageInternalException::class)
    val allCvidTids: List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun insertContacts(contacts: ArrayList<*>): List<*>

    @get:Throws(EngageInternalException::class)
    val unsyncedCvidTids: List<CvidAndTid>

    /**
     * Accepts a null number, and the result is non-null either way.
     */
    @Throws(EngageInternalException::class)
    fun getCvidTidsFor(number: String?): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteContacts(contacts: ArrayList<*>)
}
