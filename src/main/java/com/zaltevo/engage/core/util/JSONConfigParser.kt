package com.zaltevo.engage.core.util

import android.content.Context
import com.zaltevo.engage.core.util.exception.EngageConfigException
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Parsing the JSON configuration of the SDK.
 */
object JSONConfigParser {
    const val ENDPOINT = "EngageEndpoint"
    const val CONFIG_VERSION = "ConfigVersion"
    const val APP_ID = "EngageAppId"
    const val TOKEN_TYPE = "EngageTokenType"
    const val VERIFICATION_TYPE = "EngageVerificationType"
    const val VERSION_3_0 = "3.0"

    /**
     * Parses the JSON configuration file and returns [SDKConfigData]
     *
     * @param context Used to open the configuration file.
     * @param fileName Name of the configuration file.
     * @throws [JSONException] Thrown when there is an issue with getting keys
     * from the JSON configuration.
     * @throws [IOException] There is a problem with reading or closing the configuration file stream.
     * @throws [EngageConfigException] When some fields in the JSON configuration file are missing.
     */
    @Throws(JSONException::class, IOException::class, EngageConfigException::class)
    fun parse(context: Context, fileName: String): SDKConfigData {
        // The whole file is read into memory and decoded as UTF-8 before any key is looked up.
        val jsonData = readJson(context, fileName)
        val json = JSONObject(jsonData)
        // A missing ConfigVersion surfaces here as JSONException, not EngageConfigException,
        // because getString is called directly rather than through findOrThrowField.
        val configVersion = json.getString(CONFIG_VERSION)


        // Exact string match: only "3.0" is accepted, and any other value, such as "3", throws.
        if (configVersion == VERSION_3_0) {
            return parseConfig3Dot0(json)
        } else {
            throw JSONException("${CONFIG_VERSION} field in $fileName is not supported")
        }
    }

    /**
     * Read a JSON file from assets as text and convert it to [String].
     * @param context App context to access assets.
     * @param fileName Name of the configuration file.
     * @return [String] Returns a string representing the whole JSON.
     * @throws [IOException] There is a problem with reading or closing the configuration file stream.
     */
    @Throws(IOException::class)
    private fun readJson(context: Context, fileName: String): String {
        val stream = context.assets.open(fileName)
        val buffer = ByteArray(stream.available())
        stream.read(buffer)
        stream.close()
        return String(buffer, Globals.UTF8)
    }

    /**
     * Parses the JSON to [SDKConfigData]
     * @param topLevelJson top level json.
     * @return [SDKConfigData] ConfigVersion 3.0
     * @throws [EngageConfigException] When some fields in the JSON configuration file are missing.
     */
    @Throws(EngageConfigException::class)
    fun parseConfig3Dot0(topLevelJson: JSONObject): SDKConfigData {
        // Keys are checked in this order, and the first missing one aborts parsing.
        val endPoint = findOrThrowField(topLevelJson, ENDPOINT)
        val configVersion = findOrThrowField(topLevelJson, CONFIG_VERSION)
        val appId = findOrThrowField(topLevelJson, APP_ID)
        val tokenType = findOrThrowField(topLevelJson, TOKEN_TYPE)
        val verificationType = findOrThrowField(topLevelJson, VERIFICATION_TYPE)

        // Arguments are positional and all Strings, so they must follow the field order of
        // SDKConfigData; swapping two would still compile and silently mix up values.
        return SDKConfigData(
            configVersion,
            endPoint,
            appId,
            tokenType,
            verificationType,
        )
    }

    /**
     * Checks if [field] is found in [topLevelJson].
     * @throws [EngageConfigException] When some fields in the JSON configuration file are missing.
     */
    @Throws(EngageConfigException::class)
    private fun findOrThrowField(topLevelJson: JSONObject, field: String): String {
        // Turns the JSONException for an absent key into an EngageConfigException that names the
        // key.
        return try {
            topLevelJson.getString(field)
        } catch (e: JSONException) {
            throw EngageConfigException("$field field is not found in Engage configuration.")
        }
    }

    data class SDKConfigData(
        val configVersion: String,
        val endPoint: String,
        val appId: String,
        val tokenType: String,
        val verificationType: String
    )
}
