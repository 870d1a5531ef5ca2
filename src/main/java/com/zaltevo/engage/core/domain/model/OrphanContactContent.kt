package com.zaltevo.engage.core.domain.model

/**
 * An Engage contact found in the contacts provider whose content is not in the database, e.g.
 * after a reinstall: its metadata blob, display name, numbers and contact id.
 */
data class OrphanContactContent(
    val ecm: EngageContentMetadata,
    val displayName: String,
    val aNumbers: List<String>,
    val contactId: Long,
)
