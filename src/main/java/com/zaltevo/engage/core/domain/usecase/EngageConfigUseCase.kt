/*
 * Builds the SDK's EngageConfig from the entry that ConfigUtil reads, plus a telemetry id kept in
 * PreferencesStore. execute reads the entry, turns its challenge type string into a ChallengeType,
 * and reuses the stored telemetry id or creates one. If reading finds more than one config,
 * RestrictedStartupUseCase is handed to UseCase.executeTask to report restricted mode, and then
 * the original exception is rethrown. Any other failure is wrapped in an EngageConfigException.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfig
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.util.ConfigUtil
import com.zaltevo.engage.core.util.exception.EngageConfigException
import com.zaltevo.engage.core.util.exception.EngageConfigMultipleConfigsFoundException
import org.koin.core.annotation.Single
import java.util.UUID

@Single(binds = [EngageConfigUseCase::class])
internal class EngageConfigUseCase(
    private val prefs: PreferencesStore,
    private val restrictedStartupUseCase: RestrictedStartupUseCase,
) : SyncUseCase<EngageConfigUseCase.EngageConfigParams, EngageConfig>() {

    override fun execute(params: EngageConfigParams): EngageConfig {
        val context = params.context
        val configData = readEngageConfig(context)

        val appId = configData.appId
        val apiEndPoint = configData.endpoint
        val tokenType = configData.tokenType
        val challengeType = parseVerificationType(configData.challengeType)
        // The id is created only when none is stored, and it is saved right away, so later calls
        // return the same beaconID.
        val beaconId = prefs.getTelemetryId(context) ?: run {
            val uuid = UUID.randomUUID().toString()
            prefs.saveTelemetryId(context, uuid)
            uuid
        }

        return EngageConfig(tokenType = tokenType, appId = appId, endpoint = apiEndPoint, challengeType = challengeType, beaconID = beaconId)
    }

    private fun readEngageConfig(context: Context): ConfigUtil.ConfigEntry {
        return try {
            ConfigUtil.readConfig(context)
        } catch (e: EngageConfigMultipleConfigsFoundException) {
            UseCase.executeTask(
                restrictedStartupUseCase,
                RestrictedStartupUseCase.Params(context, e)
            )
            // A throw from a catch block is not caught by the sibling Throwable catch below, so
            // callers receive the multi-config exception unwrapped.
            throw e
        } catch (e: Throwable) {
            // Only the message of the cause is kept. Its stack trace and type are lost.
            throw EngageConfigException("Exception occurred while reading engage-config.json: ${e.message}")
        }
    }

    class EngageConfigParams(val context: Context)

    companion object {
        /**
         * Only these four exact lowercase strings match. For example, "SMS" or "Sms" falls to else
         * and fails the whole config build.
         */
        private fun parseVerificationType(challengeType: String) =
            when(challengeType) {
                "binary_sms" -> ChallengeType.BINARY_SMS
                "sms" -> ChallengeType.SMS
                "pin" -> ChallengeType.PIN
                "push" -> ChallengeType.PUSH
                else -> throw EngageConfigException("Unknown Verification Type $challengeType")
            }
    }
}
