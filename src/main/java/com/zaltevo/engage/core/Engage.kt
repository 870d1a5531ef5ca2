/*
 * Engage is the SDK's single entry object, created once by Koin, and every public call first asks
 * systemConfig.checkRemotelyDisabled() and returns silently when it is true. Most calls then read
 * the application context from a weak reference and pass the work to a use case that is either
 * cached lazily or fetched from Koin on each call. A push message goes through an ownership check,
 * then device-state telemetry that is stashed and uploaded, then parsing, then one handler per
 * message type. Registration takes two calls: registerWithHandler starts a challenge and
 * finishRegistration completes it with the received code.
 */
package com.zaltevo.engage.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zaltevo.engage.core.challenge.ChallengeUiController
import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.usecase.ChallengeCompleteUseCase
import com.zaltevo.engage.core.domain.usecase.ChangeNumberUseCase
import com.zaltevo.engage.core.domain.usecase.CheckRegistrationUseCase
import com.zaltevo.engage.core.domain.usecase.CleanDispatchUseCase
import com.zaltevo.engage.core.domain.usecase.ContentPushUseCase
import com.zaltevo.engage.core.domain.usecase.ParsePushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.PushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.PushOwnerCheckUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.UnregisterUseCase
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.util.DeviceStateUtil
import com.zaltevo.engage.core.util.exception.EngageParameterException
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.lang.ref.WeakReference
import java.util.UUID

@Single
class Engage(
    context: Context,
    val prefs: PreferencesStore,
    val iEngageConfig: EngageConfigProvider,
    val unregisterUseCase: UnregisterUseCase,
    val systemConfig: RemoteConfigWorkScheduler
) : KoinComponent, EngageApi {
    /**
     * When this reference has been cleared, most methods do nothing and report nothing;
     * changeNumber is the only one that tells its handler.
     */
    private val appContext: WeakReference<Context>

    /**
     * Fetched from Koin on first access and then kept for the life of this instance; initialize,
     * refreshCustomToken and setEnabled all run through it.
     */
    private val cleanUseCase: TokenRefreshUseCase by lazy { get() }

    /**
     * Fetched from Koin once on first access, then kept; handlePushMessage uses its Boolean result
     * to decide whether a push is Engage's at all.
     */
    private val pushFilterUseCase: PushOwnerCheckUseCase by lazy { get() }

    /**
     * Looked up on each use, so a challenge rebuilt when the config is loaded again is the one used.
     */
    val registrationManager: ChallengeUiController get() = get()

    /**
     * Like registrationManager, this getter asks Koin again on each access instead of caching the
     * result here.
     */
    val challengeCompleteUseCase: ChallengeCompleteUseCase get() = get()

    init {
        // Storing the application context rather than the passed context means a shorter-lived
        // context, such as an Activity, is not kept reachable by this singleton.
        appContext = WeakReference(context.applicationContext)
    }

    /**
     * Initialize the Engage SDK.
     */
    override fun initialize() {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        // If the context has been cleared, no refresh starts and no error is raised.
        appContext.get()?.let {
            // Runs with no callback, no user token and forceRefresh = false.
            cleanUseCase.executeAsync(
                null,
                params = TokenRefreshUseCase.CleanContactsParams(
                    context = it,
                    userSuppliedToken = null,
                    forceRefresh = false
                )
            )
        }
    }

    /**
     * Sends a manual contact clean request for the given number.
     *
     * @param number String
     */
    override fun cleanContact(number: String) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        appContext.get()?.let {
            L.i("Received a manual contact clean request.")
            // Fetched from Koin on each call rather than cached in a field.
            val cleanDispatchUseCase = get<CleanDispatchUseCase>()
            cleanDispatchUseCase.executeAsync(
                null,
                params = CleanDispatchUseCase.DispatchParams(
                    context = it,
                    deliveryMethod = CleanDispatchUseCase.DeliveryMethod.SdkDelivery(number)
                )
            )
        }
    }

    /**
     * Refreshes the custom token and runs the clean with it.
     */
    override fun refreshCustomToken(token: String) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        // This returns before the token is checked, so a blank token is not rejected when the
        // context has been cleared.
        val context = appContext.get() ?: return
        // isBlank() rejects both the empty string and whitespace-only input such as "  ", and the
        // exception reaches the caller directly.
        if (token.isBlank()) {
            throw EngageParameterException(
                "onCustomTokenRefreshed parameter is invalid. Given a value of: $token"
            )
        }
        L.d("Refreshing custom token: $token", true)
        // Unlike initialize(), this passes the caller's token with forceRefresh = true and uses
        // executeTask instead of executeAsync with a null callback.
        cleanUseCase.executeTask(
            params = TokenRefreshUseCase.CleanContactsParams(
                context = context,
                userSuppliedToken = token,
                forceRefresh = true
            )
        )
    }

    /**
     * Manually set whether the Engage SDK is enabled on the device.
     *
     * @param enabled Boolean
     */
    override fun setEnabled(enabled: Boolean) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        appContext.get()?.let {
            // Work happens only when the stored flag changes; for example, with true already
            // stored, setEnabled(true) just logs "Engage already is enabled." and starts no
            // refresh.
            if (prefs.isEnabled(it) != enabled) {
                L.d("Enabled: Setting isEnabled for enabled to $enabled.")
                val context = it.applicationContext
                prefs.setEnabled(enabled, it)
                // Only the context is given, so the other CleanContactsParams fields keep their
                // defaults.
                cleanUseCase.executeTask(
                    params = TokenRefreshUseCase.CleanContactsParams(context = context)
                )
            } else {
                // For enabled = false this builds "Engage already is not enabled."
                L.d(
                    "Engage already is " + (if (enabled) "" else "not ") + "enabled."
                )
            }
        }
    }

    /**
     * Handle a push message received by the FirebaseMessagingService.
     *
     * @param pushMessageData Map<String, String>
     */
    override fun handlePushMessage(pushMessageData: Map<String, String>) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        val context = appContext.get() ?: return

        // Check if Engage owns the notification. If it doesn't, we do nothing here, so we can
        // directly return from this method.
        if (!pushFilterUseCase.invoke(pushMessageData)) {
            L.i("Received a push message but it does not belong to Engage")
            return
        }

        L.i("Received a push message")

        val analyticsManager: IAnalyticsManager = get()

        // If there is no config, or it has no beaconID, a random UUID is used; every event from
        // this one push then shares that id, but it will not match the id of any other push.
        val beaconId = iEngageConfig.getEngageConfig()?.beaconID ?: UUID.randomUUID().toString() // default behaviour.

        /**
         * DIAGNOSTICS
         * General behavior that is important to know
         */
        if (DeviceStateUtil.isInDozeMode(context)) {
            L.v("In Doze mode")
            analyticsManager.stashImmediateEvent(TelemetryEvent(beaconId, null, Event.DeviceState.DozeMode()))
        }

        if (DeviceStateUtil.isBatterySaverOn(context)) {
            L.v("Battery saver is on")
            analyticsManager.stashImmediateEvent(TelemetryEvent(beaconId, null, Event.DeviceState.BatterySaverOn()))
        }

        if (DeviceStateUtil.isDataSaverOn(context)) {
            L.v("Data saver is on")
            analyticsManager.stashImmediateEvent(TelemetryEvent(beaconId, null, Event.DeviceState.DataSaverOn()))
        }

        // A null activeNetworkInfo, or a network that is not connected, makes isNetworkAvailable
        // false, because the safe call yields null and null == true is false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isNetworkAvailable = activeNetwork?.isConnected == true

        if (isNetworkAvailable.not()) {
            L.v("network is not available")
            analyticsManager.stashImmediateEvent(TelemetryEvent(beaconId, null, Event.DeviceState.NetworkUnavailable()))
        }

        // Unlike the conditional events above, the battery-level event is stashed for every owned
        // push, with the level passed as the last argument.
        analyticsManager.stashImmediateEvent(
            TelemetryEvent(
                beaconId,
                null,
                Event.DeviceState.BatteryLevel(),
                null,
                null,
                DeviceStateUtil.getBatteryLevel(context)
            )
        )

        // The upload runs after all device-state events are stashed and before the message is
        // parsed, so the telemetry goes out even if parsing or handling fails later.
        analyticsManager.uploadImmediateEvents(context)

        val parsePushMessageUseCase = get<ParsePushMessageUseCase>()
        // The parse result can be null, which result?.type also allows for; a null result or any
        // subtype not listed falls through to else.
        when (val result = parsePushMessageUseCase(pushMessageData)) {
            is PushMessage.ActionMessage -> {
                val pushMessageUseCase = get<PushMessageUseCase>()
                // This handler and the two below are called directly, not through executeAsync, so
                // handlePushMessage returns only after they return.
                pushMessageUseCase.invoke(PushMessageUseCase.PushMessageParams(context, result))
            }

            is PushMessage.ContentMessage -> {
                val contentPushUseCase = get<ContentPushUseCase>()
                contentPushUseCase.execute(ContentPushUseCase.Params(context, result))
            }

            is PushMessage.DataMessage -> {
                val cleanDispatchUseCase = get<CleanDispatchUseCase>()
                cleanDispatchUseCase.execute(
                    CleanDispatchUseCase.DispatchParams(
                        context,
                        CleanDispatchUseCase.DeliveryMethod.FirebaseDelivery(result)
                    )
                )
            }

            else -> {
                // Unlike the device-state events, this one uses a fresh UUID instead of beaconId,
                // goes through ComponentRegistry's analyticsManager, and uses stashEvent rather
                // than stashImmediateEvent, with no upload in this method.
                L.e("Unknown push message type: ${result?.type}")
                val componentRegistry = get<ComponentRegistry>()
                componentRegistry.analyticsManager.stashEvent(
                    TelemetryEvent(
                        UUID.randomUUID().toString(),
                        null,
                        Event.RegistrationEvent.Standard(),
                        "Type: ${result?.type}"
                    )
                )
            }
        }
    }

    override fun checkCommands() {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        appContext.get()?.let {
            // The registration check starts only when at least one phone number is registered, so
            // on a device with no registrations this call does nothing.
            if (EngageApp.getRegisteredPhoneNumbers(it).isNotEmpty()) {
                // The context itself is the params, and the null callback means the result is not
                // reported back to this class.
                get<CheckRegistrationUseCase>().executeAsync(null, params = it)
            }
        }
    }

    /**
     * The number is not validated or checked for a context here; both are left to the challenge
     * controller.
     */
    override fun registerWithHandler(number: String, registrationHandler: EngageRegistrationHandler) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        // This only starts the challenge. finishRegistration() later receives the code that completes it.
        registrationManager.onChallengeStart(
            number,
            registrationHandler
        )
    }

    override fun unregisterWithHandler(number: String, handler: EngageUnregistrationHandler) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        appContext.get()?.let {
            // Success leads to onUnregistrationSuccess; every other result leads to
            // onUnregistrationFailure with a mapped error, and any result type not listed becomes
            // UNKNOWN. If the context has been cleared, the handler is never called.
            unregisterUseCase.executeAsync(
                { resp: UnregisterUseCase.UnregisterResult ->
                    when (resp) {
                        is UnregisterUseCase.UnregisterResult.Success -> handler.onUnregistrationSuccess(
                            resp.number
                        )

                        else -> handler.onUnregistrationFailure(
                            resp.number,
                            when (resp) {
                                is UnregisterUseCase.UnregisterResult.NotRegistered -> EngageUnregistrationError.NOT_REGISTERED
                                is UnregisterUseCase.UnregisterResult.NetworkFailure -> EngageUnregistrationError.NETWORK_FAILURE
                                is UnregisterUseCase.UnregisterResult.Timeout -> EngageUnregistrationError.TIMEOUT
                                is UnregisterUseCase.UnregisterResult.InternalError -> EngageUnregistrationError.INTERNAL_ERROR
                                else -> EngageUnregistrationError.UNKNOWN
                            }
                        )
                    }
                },
                params = UnregisterUseCase.UnregisterParams(
                    it,
                    number
                )
            )
        }
    }

    override fun changeNumber(fromOldNumber: String, toNewNumber: String, handler: EngageNumberChangeHandler) {
        // skip when Engage is remotely disabled.
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        appContext.get()?.apply {

            get<ChangeNumberUseCase>().executeAsync(
                { resp ->
                    when (resp) {
                        // Success is matched by equality rather than by type, while the failure
                        // cases below are matched with is checks.
                        ChangeNumberUseCase.ChangeNumberResult.Success -> handler.onNumberChangeSuccess()
                        else -> {
                            // Both an explicit Unknown result and any result type not listed map
                            // to EngageNumberChangeError.UNKNOWN.
                            val error = when (resp) {
                                is ChangeNumberUseCase.ChangeNumberResult.NewNumberAlreadyRegistered -> EngageNumberChangeError.NEW_NUMBER_ALREADY_REGISTERED
                                is ChangeNumberUseCase.ChangeNumberResult.OldNumberNotRegistered -> EngageNumberChangeError.OLD_NUMBER_NOT_REGISTERED
                                is ChangeNumberUseCase.ChangeNumberResult.InternalError -> EngageNumberChangeError.INTERNAL_ERROR
                                is ChangeNumberUseCase.ChangeNumberResult.Unknown -> EngageNumberChangeError.UNKNOWN
                                else -> EngageNumberChangeError.UNKNOWN
                            }
                            handler.onNumberChangeFailure(error)
                        }
                    }
                },
                params = ChangeNumberUseCase.ChangeNumberParams(
                    context = this,
                    newNumber = toNewNumber,
                    oldNumber = fromOldNumber
                )
            )
        } ?: run {
            // With a cleared context the handler still hears back, with INTERNAL_ERROR, whereas
            // unregisterWithHandler in the same case never calls its handler.
            L.e("Context is null")
            handler.onNumberChangeFailure(EngageNumberChangeError.INTERNAL_ERROR)
        }
    }

    /**
     * The remote-disable check runs before the null check, so a null code is not logged when
     * Engage is remotely disabled.
     */
    override fun finishRegistration(code: String?) {
        if (systemConfig.checkRemotelyDisabled()) {
            return
        }

        // A null code is only logged; the registration handler given to registerWithHandler is not
        // told here.
        if (code == null) {
            L.e("Can't finish registration due to null code")
            return
        }
        // No context is needed for this step; the use case receives only the code.
        challengeCompleteUseCase.execute(
            ChallengeCompleteUseCase.ChallengeCompleteParams(
                code = code
            )
        )
    }
}
