/*
 * Polls the platform for pending commands and acts on each one, on a background pool thread.
 * buildUseCase reads the push token and API key from preferences, fetches the command list with
 * them and passes it to processCommands. processCommands dispatches every command and records a
 * telemetry event for it through the analytics manager. Token refresh and undelivered content are
 * delegated to other use cases, and remote config updates are announced to the registered listener
 * on the main thread.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.ConfigUpdateRegistration
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.ICommandsRepo
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L
import java.util.UUID

/**
 *  UseCase to check and process the commands received from the platform.
 */
internal class CheckAndProcessCommandsUseCase(private val commandsRepo: ICommandsRepo,
                                              private val tokenUseCase: TokenRefreshUseCase,
                                              private val analytics: IAnalyticsManager,
                                              private val prefs: IPreferences,
                                              private val undeliveredUseCase: UndeliveredContentUseCase)
    : AsyncUseCase<Context, Unit>(Globals.THREAD_POOL) {

    override fun buildUseCase(params: Context) {
        L.v("Checking new commands..")

        val pushToken: String? = prefs.getToken(params.applicationContext)
        val apiKey: String = prefs.getAPIKey(params.applicationContext)

        // The fetch needs both credentials, so the check ends quietly, without a request, when
        // either one is missing.
        if (pushToken == null) {
            L.d("Token is null. Skipping command check")
            return
        }

        if (apiKey.isEmpty()) {
            L.d("Api key is empty. Skipping command check")
            return
        }

        val commands: List<Command>

        // The try also covers processCommands: an EngageError thrown while handling one command
        // skips the rest of the list, and the failure is only logged.
        try {
            commands = commandsRepo.getCommands(pushToken, apiKey)
            processCommands(params, commands)
        } catch (ex: EngageError) {
            L.e(ex.message, ex)
            return
        }
    }

    private fun processCommands(context: Context, commands: List<Command>) {
        for (command in commands) {
            // This is computed per command; without a saved config or beacon ID, each event gets a
            // fresh random UUID, so the events from one poll then carry different IDs.
            val beaconId = ServiceLocator.getEngageConfig().engageConfig?.beaconID ?: UUID.randomUUID().toString()

            when (command) {
                Command.RefreshToken -> {
                    L.v("Command - refresh token")
                    refreshToken(context)
                    analytics.stashEvent(TelemetryEvent(beaconId, null, Event.Command.ReceivedRefreshTokenCommandFromPlatform()))
                }

                Command.UndeliveredContent -> {
                    L.v("Command - undelivered content")
                    getUndeliveredContent(context)
                    analytics.stashEvent(TelemetryEvent(beaconId, null, Event.Command.ReceivedUndeliveredContentCommandFromPlatform()))
                }

                Command.RemoteConfig -> {
                    notifyRemoteConfigUpdate()
                    analytics.stashEvent(TelemetryEvent(beaconId, null, Event.Command.ReceivedUpdatedRemoteConfigCommandFromPlatform()))
                }

                else -> {
                    // Any command other than the three handled ones is only logged and reported.
                    L.v("Command - unknown command")
                    // Command is not recognized - send telemetry event
                    analytics.stashEvent(TelemetryEvent(beaconId, null, Event.Command.ReceivedUnknownCommandFromPlatform()))
                }
            }
        }
    }

    private fun refreshToken(context: Context) {
        tokenUseCase.executeAsync(TokenRefreshUseCase.Params(context, forceRefresh = true))
    }

    private fun getUndeliveredContent(context: Context) {
        undeliveredUseCase.execute(context)
    }

    private fun notifyRemoteConfigUpdate() {
        // Posting to the main looper makes the listener callback run on the main thread rather
        // than the pool thread; a null listener is skipped.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            ConfigUpdateRegistration.updateListener?.onReceived()
        }
    }
}
