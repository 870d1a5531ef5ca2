package com.zaltevo.engage.core.util

import android.content.Context
import com.zaltevo.engage.core.util.exception.EngageConfigMultipleConfigsFoundException
import java.io.IOException

/**
 * Finds and reads the SDK's configuration file, engage-config.json, in the app's assets.
 */
internal object ConfigUtil {
    const val CONFIG_FILE_NAME = "engage-config.json"

    /**
     * The values of one configuration file, in the order of the file's keys.
     */
    class ConfigEntry(data: JSONConfigParser.SDKConfigData) {
        val configVersion = data.configVersion
        val endpoint = data.endPoint
        val appId = data.appId
        val tokenType = data.tokenType
        val challengeType = data.verificationType
    }

    /**
     * Reads the configuration. Throws EngageConfigMultipleConfigsFoundException when the assets
     * hold more than one configuration file, and IOException when they hold none.
     */
    @Throws(Exception::class)
    fun readConfig(context: Context): ConfigEntry {
        val paths = findConfigPaths(context, "")
        if (paths.isEmpty()) throw IOException("$CONFIG_FILE_NAME not found in assets")
        val configs = paths.associateWith { ConfigEntry(JSONConfigParser.parse(context, it)) }
        if (configs.size > 1) {
            throw EngageConfigMultipleConfigsFoundException(
                "Found ${configs.size} $CONFIG_FILE_NAME files in assets.",
                configs
            )
        }
        return configs.values.first()
    }

    // Asset paths, at any depth, whose file name is the configuration file's (a listing may name a
    // file below the folder by its path).
    private fun findConfigPaths(context: Context, dir: String): List<String> =
        context.assets.list(dir).orEmpty().flatMap { name ->
            val path = if (dir.isEmpty()) name else "$dir/$name"
            when {
                name.substringAfterLast('/') == CONFIG_FILE_NAME -> listOf(path)
                name.contains('.') -> emptyList()
                else -> findConfigPaths(context, path)
            }
        }
}
