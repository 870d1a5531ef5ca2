package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/**
 * One pushed content: its metadata, the content JSON, the push's variables, the numbers it is
 * shown for and the Android contact id it was saved with (-1 when none).
 */
class EngageContent(
    val metadata: EngageContentMetadata,
    val content: JSONObject,
    val variables: JSONObject,
    val aNumbers: List<String?>,
    val contactId: Long = -1L,
) {
    /**
     * The contact of the content JSON, or null when the content carries none.
     */
    val contact: EngageContact?
        get() = EngageContact.fromContent(content, variables, contactId)
}
