/*
 * Implements the app-facing entry points by handing each call to injected use cases, the
 * registration manager and the task scheduler, or to use cases fetched from ServiceLocator.
 * Several entry points first read the application context from a weak reference and return quietly
 * if it has been cleared; changeNumber instead reports INTERNAL_ERROR to its handler. Incoming
 * push data is first screened as belonging to Engage. Device-state telemetry is then recorded and
 * uploaded, and only after that is the message parsed and sent to the challenge or content
 * handler. Results from the unregister and number-change use cases arrive through callbacks, and
 * private extension functions map them into the public error enums given to the caller's handler.
 */
package com.zaltevo.engage.core

import android.content.Context
import android.os.Build

import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.challenge.IRegistrationManager
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.usecase.ChallengeCompleteUseCase
import com.zaltevo.engage.core.domain.usecase.ChangeNumberUseCase
import com.zaltevo.engage.core.domain.usecase.ContentPushUseCase
import com.zaltevo.engage.core.domain.usecase.IsEngageMessageUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionUseCase
import com.zaltevo.engage.core.domain.usecase.PushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.UnregisterUseCase
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.repo.ITaskScheduler
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.SystemUtil
import com.zaltevo.engage.core.util.exception.EngageParameterException
import com.zaltevo.engage.core.util.log.L

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Constructor dependencies are fixed at creation. The token refresh, push parsing, push handling,
 * analytics and number-change use cases are instead looked up from ServiceLocator at the moment
 * they are used.
 */
class EngageAppImpl(
    context: Context,
    private val registrationManager: IRegistrationManager,
    private val prefs: IPreferences,
    private val iEngageConfig: IEngageConfig,
    private val permUseCase: PermissionUseCase,
    private val unregisterUseCase: UnregisterUseCase,
    private val challengeCompleteUseCase: ChallengeCompleteUseCase,
    private val taskScheduler: ITaskScheduler,
) : IEngageApp {
    /**
     * Only the application context is held, and only weakly, so every read of it below handles
     * null before doing any work.
     */
    private val contextRef = WeakReference(context.applicationContext)

    /**
     * Resolved lazily on first use, so ServiceLocator only has to supply it by the first enable,
     * permission or token call; the same instance is reused afterwards.
     */
    private val tokenUseCase: TokenRefreshUseCase by lazy {
        ServiceLocator.tokenRefreshUseCase
    }

    override fun setEnabled(isEnabled: Boolean) {
        val context = contextRef.get() ?: return
        // Only a real change is stored and triggers a token refresh. For example, calling
        // setEnabled(true) twice in a row stores and refreshes once, and the second call just
        // logs.
        if (prefs.getIsEnabled(context) != isEnabled) {
            L.d("Enabled: Setting isEnabled for enabled to $isEnabled.")
            val applicationContext = context.applicationContext
            // The new flag is written before the refresh is started.
            prefs.setIsEnabled(context, isEnabled)
            tokenUseCase.executeAsync(TokenRefreshUseCase.Params(applicationContext))
        } else {
            L.d("Engage already is ${if (isEnabled) "" else "not "}enabled.")
        }
    }

    override fun onPermissionChanged() {
        val context = contextRef.get() ?: return
        // A permission change leaves stored state untouched and starts a token refresh with no
        // custom token.
        tokenUseCase.executeAsync(TokenRefreshUseCase.Params(context))
    }

    override fun onCustomTokenRefreshed(token: String) {
        val context = contextRef.get() ?: return
        // The context check runs first, so once the context is cleared an empty token is silently
        // ignored rather than rejected with EngageParameterException.
        if (token.isEmpty()) {
            throw EngageParameterException("parameter is invalid")
        }
        L.d("Refreshing custom token: $token", true)
        tokenUseCase.executeAsync(TokenRefreshUseCase.Params(context, token))
    }

    override fun handlePushMessage(pushMessageData: Map<String, String>) {
        val context = contextRef.get() ?: return
        // Data not recognised as Engage is dropped before any telemetry is stashed or uploaded.
        if (IsEngageMessageUseCase().execute(pushMessageData).not()) {
            L.i("Received a push message but it does not belong to Engage")
            return
        }
        // Device-state telemetry is uploaded before parsing, so it is sent even when the message
        // type turns out to be unknown.
        checkPushMessageAnalytics(context)
        val engageMessage = ServiceLocator.pushMessageActionUseCase.execute(pushMessageData)
        // The parsed result may be null, hence the safe calls below. Null and any type other than
        // challenge or content fall to the else branch.
        when (engageMessage) {
            is PushMessage.ChallengeMessage -> {
                ServiceLocator.getChallengePushUseCase(context)
                    .execute(PushMessageUseCase.PushMessageParams(context, engageMessage))
            }

            is PushMessage.ContentMessage -> {
                ServiceLocator.contentPushUseCase.execute(ContentPushUseCase.Params(context, engageMessage))
            }

            else -> {
                L.e("Unknown push message type: ${engageMessage?.type}")
                // The unknown type is recorded with a fresh random UUID as its session id and the
                // type text as detail.
                EngageBuilder.core.analyticsManager.stashEvent(
                    TelemetryEvent(
                        UUID.randomUUID().toString(),
                        null,
                        Event.PushMessage.UnknownType(),
                        "Type: ${engageMessage?.type}",
                    ),
                )
            }
        }
    }

    /**
     * Analytics for different system states of device
     */
    private fun checkPushMessageAnalytics(context: Context) {
        val analyticsManager = ServiceLocator.analytics
        val engageParams = iEngageConfig.engageConfig
        // Ties all events of one check together. Without a configured beacon ID, a random UUID is
        // used, so events from separate pushes share no session id.
        val sessionId = engageParams?.beaconID ?: UUID.randomUUID().toString()

        // Each device-state check is guarded by the API level at which that system state exists,
        // and each state it detects stashes one immediate event. On older devices the check is
        // skipped rather than reported as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SystemUtil.isInDozeMode(context)) {
            L.v("In Doze mode")
            analyticsManager.stashImmediateEvent(
                TelemetryEvent(sessionId, null, Event.DeviceState.DozeModeDetected()),
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SystemUtil.isBatterySaverOn(context)) {
            L.v("Battery saver is on")
            analyticsManager.stashImmediateEvent(
                TelemetryEvent(sessionId, null, Event.DeviceState.BatterySaverModeDetected()),
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SystemUtil.isDataSaverOn(context)) {
            L.v("Data saver is on")
            analyticsManager.stashImmediateEvent(
                TelemetryEvent(sessionId, null, Event.DeviceState.DataSaverModeDetected()),
            )
        }

        if (SystemUtil.isNetworkUnavailable(context)) {
            L.v("network is not available")
            analyticsManager.stashImmediateEvent(TelemetryEvent(sessionId, null, Event.DeviceState.NoNetworkAccess()))
        }
        // Battery level is stashed on every push whatever the other states are, so the upload
        // below always has at least this event.
        analyticsManager.stashImmediateEvent(
            TelemetryEvent(sessionId, null, Event.DeviceState.BatteryPercentage(), null, null, SystemUtil.getBatteryLevel(context)),
        )
        // Sends everything stashed above in a single call.
        analyticsManager.uploadImmediateEvents(context)
    }

    override fun register(number: String, registrationHandler: EngageRegistrationHandler) {
        registrationManager.register(number, registrationHandler)
    }

    override fun unregister(number: String, handler: EngageUnregistrationHandler) {
        contextRef.get()?.apply {
            // With a cleared context nothing runs and the handler is never called.
            unregisterUseCase.execute(UnregisterUseCase.UnregisterParams(this, number)) { resp ->
                if (resp is UnregisterUseCase.UnregisterResult.Success) {
                    handler.onUnregistrationSuccess(resp.number)
                } else {
                    // Any non-success result is mapped to an error enum and reported with the
                    // number carried in the result.
                    val e = resp.toEngageUnregisterationError()
                    handler.onUnregistrationFailure(resp.number, e)
                }
            }
        }
    }

    override fun setCleanWorkerInterval(timeInMin: Int) {
        contextRef.get()?.apply {
            val engageConfig = iEngageConfig.engageConfig
            // A missing config only logs, and no rescheduling happens.
            if (engageConfig == null) {
                L.e("Couldn't set clean worker interval. Engage parameters are not set correctly")
            } else {
                // Rescheduling happens only when the minutes differ from the stored interval. The
                // new value is saved before the worker is rescheduled.
                if (engageConfig.cleanupInterval != timeInMin) {
                    iEngageConfig.setCleanupWorkerTimeInterval(timeInMin)
                    taskScheduler.scheduleCleanWorker(this, true)
                } else {
                    L.d("New time interval is the same as old value. Skipping rescheduling")
                }
            }
        }
    }

    /**
     * Throws instead of returning a default when the config is missing.
     */
    @Throws(EngageParameterException::class)
    override fun getCleanWorkerInterval(): Int =
        iEngageConfig.engageConfig?.cleanupInterval ?: throw EngageParameterException("Can't get clean worker interval. Engage parameters are not set correctly")

    override fun changeNumber(fromOldNumber: String, toNewNumber: String, handler: EngageNumberChangeHandler) {
        // run is used on the nullable context so the null path can report INTERNAL_ERROR to the
        // handler instead of returning silently.
        contextRef.get().run {
            if (this == null) {
                L.e("Context is null")
                handler.onNumberChangeFailure(EngageNumberChangeError.INTERNAL_ERROR)
            } else {
                // The params take the new number before the old one, the reverse of this method's
                // argument order.
                ServiceLocator.changeNumberUseCase.execute(ChangeNumberUseCase.ChangeNumberParams(this, toNewNumber, fromOldNumber)) {
                    if (it == ChangeNumberUseCase.ChangeNumberResult.Success) {
                        handler.onNumberChangeSuccess()
                    } else {
                        handler.onNumberChangeFailure(it.toEngageNumberChangeError())
                    }
                }
            }
        }
    }

    /**
     * Network failures are split by cause: a connection timeout gives TIMEOUT, a failed response
     * gives INTERNAL_ERROR, and anything else gives UNKNOWN. A missing configuration also reports
     * INTERNAL_ERROR.
     */
    private fun ChangeNumberUseCase.ChangeNumberResult.toEngageNumberChangeError() =
        when (this) {
            is ChangeNumberUseCase.ChangeNumberResult.NewNumberAlreadyRegistered -> EngageNumberChangeError.NEW_NUMBER_ALREADY_REGISTERED
            is ChangeNumberUseCase.ChangeNumberResult.OldNumberNotRegistered -> EngageNumberChangeError.OLD_NUMBER_NOT_REGISTERED
            is ChangeNumberUseCase.ChangeNumberResult.ConfigurationNotFound -> EngageNumberChangeError.INTERNAL_ERROR
            is ChangeNumberUseCase.ChangeNumberResult.NetworkFailure -> {
                when (this.error) {
                    is EngageError.ConnectionTimeout -> EngageNumberChangeError.TIMEOUT
                    is EngageError.FailedResponse -> EngageNumberChangeError.INTERNAL_ERROR
                    else -> EngageNumberChangeError.UNKNOWN
                }
            }
            else -> EngageNumberChangeError.UNKNOWN
        }

    /**
     * Success is checked by the caller before this runs, so the else branch covers only result
     * types not listed here.
     */
    private fun UnregisterUseCase.UnregisterResult.toEngageUnregisterationError() =
        when (this) {
            is UnregisterUseCase.UnregisterResult.NotRegistered -> EngageUnregistrationError.NOT_REGISTERED
            is UnregisterUseCase.UnregisterResult.NetworkFailure -> EngageUnregistrationError.NETWORK_FAILURE
            is UnregisterUseCase.UnregisterResult.Timeout -> EngageUnregistrationError.TIMEOUT
            is UnregisterUseCase.UnregisterResult.InternalError -> EngageUnregistrationError.INTERNAL_ERROR
            else -> EngageUnregistrationError.UNKNOWN
        }

    override fun finishRegistration(code: String?) {
        // A null code is logged and dropped with no callback. Any non-null code, even an empty
        // one, goes straight to the challenge-complete use case.
        if (code == null) {
            L.e("Can't finish registration due to null code")
            return
        }
        challengeCompleteUseCase.execute(ChallengeCompleteUseCase.ChallengeCompleteParams(code))
    }
}
