/*
 * Holds the Engage settings: token type, app id, endpoint, challenge type, beacon id, and a
 * cleanup interval that can be changed later. equals, hashCode and toString are written by hand
 * over the five primary constructor properties, so the interval does not show up in toString
 * either.
 */
package com.zaltevo.engage.core.config

import com.zaltevo.engage.core.ChallengeType

data class EngageConfig(
    val tokenType: String,
    val appId: String,
    var endpoint: String,
    var challengeType: ChallengeType,
    val beaconID: String
) {
    /**
     * The clean worker's interval in minutes; not part of equals or hashCode.
     */
    var cleanupInterval: Int = DEFAULT_CLEANUP_INTERVAL

    /**
     * Lets the cleanup interval be given at construction. For example, passing 30 stores 30, while
     * the primary constructor leaves the default of 16.
     */
    constructor(
        tokenType: String,
        appId: String,
        cleanupInterval: Int,
        endpoint: String,
        challengeType: ChallengeType,
        beaconID: String
    ) : this(tokenType, appId, endpoint, challengeType, beaconID) {
        this.cleanupInterval = cleanupInterval
    }

    /**
     * Combines the five field hashes with the usual multiplier 31, in the same order that equals
     * compares them.
     */
    override fun hashCode(): Int {
        var result = tokenType.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + endpoint.hashCode()
        result = 31 * result + challengeType.hashCode()
        result = 31 * result + beaconID.hashCode()
        return result
    }

    /**
     * Two configs that differ only in cleanupInterval, for example 16 and 30, compare as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EngageConfig) return false

        if (tokenType != other.tokenType) return false
        if (appId != other.appId) return false
        if (endpoint != other.endpoint) return false
        if (challengeType != other.challengeType) return false
        if (beaconID != other.beaconID) return false

        return true
    }

    override fun toString(): String {
        return "EngageConfig(" +
            "tokenType=$tokenType, " +
            "appId=$appId, " +
            "endpoint=$endpoint, " +
            "challengeType=$challengeType, " +
            "beaconID=$beaconID" +
            ")"
    }

    companion object {
        /**
         * The value used, in minutes, when the primary constructor is called.
         */
        const val DEFAULT_CLEANUP_INTERVAL = 16
    }
}
