package com.zaltevo.engage.core.config

internal object HashUtils {
    /**
     * Folds the hash of [value] (0 for null) into [seed] with [multiplier], the usual
     * 31 * result + hash step.
     */
    fun combine(value: Any?, seed: Int, multiplier: Int): Int = multiplier * seed + (value?.hashCode() ?: 0)
}
