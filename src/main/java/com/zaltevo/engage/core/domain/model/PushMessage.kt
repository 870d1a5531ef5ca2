/*
 * Models parsed push payloads as a sealed hierarchy keyed by the raw type string, so a when over
 * PushMessage can be exhaustive. EmptyMessage and ActionMessage are open, and each has one
 * subclass here, so a branch on the parent also catches UnknownMessage or ChallengeMessage.
 * ContentMessage holds the fields for the content push and writes equality by hand over all of
 * them except type and variables.
 */
package com.zaltevo.engage.core.domain.model

import org.json.JSONObject

/**
 * Base type for push messages.
 *
 * @property type The push's cyd.type.
 */
sealed class PushMessage(
    val type: String?,
) {
    /**
     * This class is open so that UnknownMessage can extend it; an is EmptyMessage check is also
     * true for unknown pushes.
     */
    open class EmptyMessage(
        type: String?,
    ) : PushMessage(type)

    /**
     * A push of a type this SDK does not handle; type is the raw type.
     */
    class UnknownMessage(
        type: String?,
    ) : EmptyMessage(type)

    class DataMessage(
        type: String?,
        val tid: String?,
        val trackingId: String?,
        val programId: String?,
    ) : PushMessage(type)

    /**
     * This class is open so that ChallengeMessage can extend it and reuse the challenge version
     * and code.
     */
    open class ActionMessage(
        type: String?,
        val challengeVersion: String?,
        val challengeCode: String?,
    ) : PushMessage(type)

    /**
     * A challenge push, as the newer parser builds it.
     */
    class ChallengeMessage(
        type: String?,
        challengeVersion: String?,
        challengeCode: String?,
    ) : ActionMessage(type, challengeVersion, challengeCode)

    class ContentMessage(
        type: String?,
        val jwt: String?,
        val getUrl: String?,
        val doneUrl: String?,
        val callingNumber: String?,
        val tid: String?,
        val ctid: String?,
        val cvid: String?,
        val spid: String?,
        val keep: Boolean,
        val nbf: Long,
        val exp: Long,
        val variables: JSONObject,
        val version: Int,
    ) : PushMessage(type) {
        /**
         * type and variables are left out, so two messages that differ only in those compare
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // A null other gives null here, which differs from the class, so null returns false.
            // ContentMessage is final, so this acts like an is check.
            if (other?.javaClass != ContentMessage::class.java) {
                return false
            }
            other as ContentMessage
            if (jwt != other.jwt) return false
            if (getUrl != other.getUrl) return false
            if (doneUrl != other.doneUrl) return false
            if (callingNumber != other.callingNumber) return false
            if (tid != other.tid) return false
            if (ctid != other.ctid) return false
            if (cvid != other.cvid) return false
            if (spid != other.spid) return false
            if (keep != other.keep) return false
            if (nbf != other.nbf) return false
            if (exp != other.exp) return false
            if (version != other.version) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable value gives 0 for null, so null fields do not throw.
            // Only the fields that equals compares feed the hash, so equal messages hash alike.
            var result = jwt.hashCode()
            result = 31 * result + getUrl.hashCode()
            result = 31 * result + doneUrl.hashCode()
            result = 31 * result + callingNumber.hashCode()
            result = 31 * result + tid.hashCode()
            result = 31 * result + ctid.hashCode()
            result = 31 * result + cvid.hashCode()
            result = 31 * result + spid.hashCode()
            // Boolean hashing follows Java: true gives 1231 and false gives 1237.
            result = 31 * result + keep.hashCode()
            // Long hashing xors the high and low halves, so a small nbf such as 5 contributes
            // exactly 5.
            result = 31 * result + nbf.hashCode()
            result = 31 * result + exp.hashCode()
            result = 31 * result + version
            return result
        }
    }
}
