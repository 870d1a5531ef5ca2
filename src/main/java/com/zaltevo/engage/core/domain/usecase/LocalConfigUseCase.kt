/*
 * Builds the SDK's EngageConfig from engage-config.json, as read by JSONConfigParser, plus a
 * telemetry id kept in preferences. The parsed data supplies the token type, app id, endpoint and
 * verification type. The challenge name is mapped to a ChallengeType, and the id is read from
 * preferences or, on first use, created and saved.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfig
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.JSONConfigParser
import com.zaltevo.engage.core.util.exception.EngageConfigException
import java.util.UUID

class LocalConfigUseCase(private val prefs: IPreferences) :
    SyncUseCase<LocalConfigUseCase.Params, EngageConfig>() {
    class Params(val context: Context)

    override fun execute(params: Params): EngageConfig {
        val config = getLocalConfigData(params.context)
        return EngageConfig(
            config.tokenType,
            config.appId,
            16,
            config.endPoint,
            getVerificationType(config.verificationType),
            getSavedBeaconIdOrNew(params.context)
        )
    }

    /**
     * Any failure while parsing, including an Error, is rethrown as EngageConfigException with
     * only the original message, so callers handle one exception type.
     */
    private fun getLocalConfigData(context: Context): JSONConfigParser.SDKConfigData = try {
        JSONConfigParser.parse(context, "engage-config.json")
    } catch (e: Throwable) {
        throw EngageConfigException("Exception occurred while reading engage-config.json: ${e.message}")
    }

    /**
     * Only these four lowercase names match; any other value, such as "SMS", throws
     * EngageConfigException.
     */
    private fun getVerificationType(challengeName: String) = when (challengeName) {
        "push" -> ChallengeType.PUSH
        "sms" -> ChallengeType.SMS
        "binary_sms" -> ChallengeType.BINARY_SMS
        "pin" -> ChallengeType.PIN
        else -> throw EngageConfigException("Unknown Verification Type $challengeName")
    }

    private fun getSavedBeaconIdOrNew(context: Context): String {
        val telemetryId = prefs.getTelemetryId(context)

        // When no id is stored, a random UUID is generated and saved, so later calls return that
        // same id.
        return telemetryId ?: run {
            val newId = UUID.randomUUID().toString()
            prefs.setTelemetryId(context, newId)
            newId
        }
    }
}
