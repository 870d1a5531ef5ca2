package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/**
 * The contact carried in a content's JSON:
 * {"contact":{"contactInfo":{"givenName","note","message"},"image":"<Base64>"}}.
 * id is the Android contact id stored with the content (-1 or null when none).
 * varMessage is the message with the content variables ("$x"/"#x" keys) put in.
 */
data class EngageContact(
    val id: Long?,
    val givenName: String?,
    val note: String?,
    val varMessage: String?,
    val imageData: String,
) {
    companion object {
        fun fromContent(content: JSONObject, variables: JSONObject, contactId: Long?): EngageContact? {
            val contact = content.optJSONObject("contact") ?: return null
            val info = contact.optJSONObject("contactInfo") ?: JSONObject()
            var message = info.optString("message", null)
            variables.keys().forEach { key -> message = message?.replace(key, variables.optString(key)) }
            return EngageContact(
                contactId,
                info.optString("givenName", null),
                info.optString("note", null),
                message,
                contact.optString("image", ""),
            )
        }
    }
}
