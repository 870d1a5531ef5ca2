/*
 * Builds an exception that carries, next to its message, a readable listing of every conflicting
 * config, with each entry's asset path and its fields joined by commas.
 */
package com.zaltevo.engage.core.util.exception

import com.zaltevo.engage.core.util.ConfigUtil

class EngageConfigMultipleConfigsFoundException internal constructor(
    message: String,
    configsList: Map<String, ConfigUtil.ConfigEntry>,
) : Exception(message) {

    /**
     * Computed once at construction from the map passed in; the map is not kept afterwards.
     */
    internal val configsComparisonMessage: String = generateComparisonMessage(configsList)

    private fun ConfigUtil.ConfigEntry.toMessageString(): String {
        return "$configVersion,$endpoint,$appId,$tokenType,$challengeType"
    }

    private fun generateComparisonMessage(configsList: Map<String, ConfigUtil.ConfigEntry>): String {
        var message = "\n   Configs: \n"
        for (configEntry in configsList) {
            val path = configEntry.key
            val config = configEntry.value.toMessageString()
            // Paths are printed with an "assets/" prefix, so they are read as relative to the
            // assets folder.
            message += "        Path: assets/$path Value: $config \n"
        }
        return message
    }
}
