/*
 * Reports a batch of OrphanContactContent entries in a single call.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.OrphanContactContent

interface OrphanContactRepository {
    fun reportOrphanContacts(orphans: List<OrphanContactContent>)
}
