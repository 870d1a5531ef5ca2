package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/**
 * Base type for push messages.
 *
 * @property messageId Identifier of the message.
 */
sealed class PushMessage(
    val messageId: String?,
) {
    open class EmptyMessage(
        messageId: String?,
    ) : PushMessage(messageId)

    /**
     * A push of a type this SDK does not handle; messageId is the raw type.
     */
    class UnknownMessage(
        type: String?,
    ) : EmptyMessage(type)

    class DataMessage(
        messageId: String?,
        val title: String?,
        val body: String?,
        val footer: String?,
    ) : PushMessage(messageId)

    open class ActionMessage(
        messageId: String?,
        val primaryText: String?,
        val secondaryText: String?,
    ) : PushMessage(messageId)

    /**
     * A challenge push: primaryText is the challenge version, secondaryText the code.
     */
    class ChallengeMessage(
        type: String?,
        val challengeVersion: String?,
        val challengeCode: String?,
    ) : ActionMessage(type, challengeVersion, challengeCode)

    class ContentMessage(
        messageId: String?,
        val title: String?,
        val body: String?,
        val channel: String?,
        val actionUrl: String?,
        val imageUrl: String?,
        val deepLink: String?,
        val category: String?,
        val messageTag: String?,
        val silent: Boolean,
        val timestamp: Long,
        val expiresAt: Long,
        val variables: JSONObject,
        val priority: Int,
    ) : PushMessage(messageId) {
        /**
         * messageId and variables are left out, so two messages that differ only in those compare
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Exact class match rather than an is check, so equality never holds against any other
            // type.
            if (other?.javaClass != ContentMessage::class.java) {
                return false
            }
            other as ContentMessage
            if (title != other.title) return false
            if (body != other.body) return false
            if (channel != other.channel) return false
            if (actionUrl != other.actionUrl) return false
            if (imageUrl != other.imageUrl) return false
            if (deepLink != other.deepLink) return false
            if (category != other.category) return false
            if (messageTag != other.messageTag) return false
            if (silent != other.silent) return false
            if (timestamp != other.timestamp) return false
            if (expiresAt != other.expiresAt) return false
            if (priority != other.priority) return false

            return true
        }

        /**
         * Uses the same fields as equals so that equal messages hash alike. A null String field
         * adds 0 through Kotlin's nullable hashCode.
         */
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + body.hashCode()
            result = 31 * result + channel.hashCode()
            result = 31 * result + actionUrl.hashCode()
            result = 31 * result + imageUrl.hashCode()
            result = 31 * result + deepLink.hashCode()
            result = 31 * result + category.hashCode()
            result = 31 * result + messageTag.hashCode()
            result = 31 * result + silent.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + expiresAt.hashCode()
            result = 31 * result + priority
            return result
        }
    }
}
