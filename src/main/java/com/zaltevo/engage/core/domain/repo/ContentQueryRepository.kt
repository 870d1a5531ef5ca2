/*
 * Declares one lookup of undelivered contents for a contact and caller reference; it returns an
 * untyped ArrayList.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageStatusException

interface ContentQueryRepository {
    @Throws(EngageStatusException::class)
    fun getUndeliveredContents(
        contactId: String,
        callerReference: String
    ): ArrayList<*>
}
