package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.util.exception.EngageInternalException

interface ContactRepository {
    @Throws(EngageInternalException::class)
    fun getContactId(contactId: String): Long

    @Throws(EngageInternalException::class)
    fun getAllCvidTids(): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun insertContacts(contacts: List<String>): List<ContactIdAndTid>

    @Throws(EngageInternalException::class)
    fun getUnsyncedCvidTids(): List<CvidAndTid>

    /**
     * Accepts a null number, and the result is non-null either way.
     */
    @Throws(EngageInternalException::class)
    fun getCvidTidsFor(number: String?): List<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteContacts(contacts: List<String>)
}
