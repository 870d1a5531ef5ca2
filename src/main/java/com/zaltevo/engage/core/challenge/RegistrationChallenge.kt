/*
 * Drives a phone number registration in two requests: startChallenge validates and parses the
 * number, then initiateRegistration runs on an executor and its reply supplies the challenge key.
 * Later, endWithCode sends the code through completeChallenge for verification. Subclasses supply
 * the request body, the challenge type and the event for each step number. Each outcome is queued
 * with queueEvent, and every notify method uploads the queue before posting the handler callback
 * to the main thread.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.network.challenge.ChallengeRequest
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.UUID

@Suppress("LongParameterList") // required for DI
internal abstract class RegistrationChallenge constructor(
    appContext: Context,
    iEngageConfig: EngageConfigProvider,
    iChallengeNetwork: ChallengeNetwork,
    iPreferences: Preferences,
    isPhoneVerifiedUseCase: IsRegisteredUseCase,
    tokenRefreshUseCase: TokenRefreshUseCase,
    iRegistrationRepo: RegistrationRepository,
    analyticsManager: IAnalyticsManager,
    iTokenRepoImpl: ConfigRepository,
) : IChallenge, KoinComponent {

    /**
     * Holds whatever context the subclass passes, and both subclasses pass the application
     * context.
     */
    val context: Context = appContext

    val engageConfig: EngageConfigProvider = iEngageConfig
    val challengeNetwork: ChallengeNetwork = iChallengeNetwork
    /**
     * The constructor takes a Preferences but stores it as PreferencesStore, so Preferences must
     * be assignable to that type. Only saveApiKey and saveCarrierInfo are used here.
     */
    val preferences: PreferencesStore = iPreferences
    val phoneVerifiedUseCase: IsRegisteredUseCase = isPhoneVerifiedUseCase
    val tokenRefreshUseCase: TokenRefreshUseCase = tokenRefreshUseCase
    val registrationRepo: RegistrationRepository = iRegistrationRepo
    val analyticsManager: IAnalyticsManager = analyticsManager
    val tokenRepo: ConfigRepository = iTokenRepoImpl

    // ui hooks notified when the challenge succeeds or fails
    val challengeController: ChallengeUiController by inject()
    /**
     * Holds step events with an optional detail text. queueEvent adds to it and flushPendingEvents
     * empties it, and both lock this instance because the caller's thread and the executor thread
     * each queue events.
     */
    val pendingEvents = ArrayList<Pair<Event, String?>>()

    /**
     * Set only once PhoneNumberParser accepts the input, so it holds the parsed form rather than
     * the raw text given to startChallenge.
     */
    var phoneNumber: String? = null
    /**
     * Stays null until an init reply arrives. completeChallenge uses null to tell a challenge that
     * is still starting, or never started, from one it can verify.
     */
    var challengeKey: String? = null
    var registrationHandler: EngageRegistrationHandler? = null
    /**
     * The last code given to completeChallenge, which onChallengeInitResponse replays once a key
     * has been stored.
     */
    var pendingCode: String? = null
    /**
     * True only across the initiateChallenge network call and cleared again in the finally block.
     * This lets completeChallenge tell that a missing key is still on its way.
     */
    var isInitiating: Boolean = false

    /**
     * Resets every per-attempt field so a second start never reuses an old number, key or code.
     * Events left from an earlier attempt are uploaded before this attempt queues its own.
     */
    final override fun startChallenge(forNumber: String, registrationHandler: EngageRegistrationHandler) {
        phoneNumber = null
        challengeKey = null
        this.registrationHandler = null
        pendingCode = null
        isInitiating = false

        if (pendingEvents.isNotEmpty()) {
            flushPendingEvents()
        }

        // handler must be set first so the following calls can notify
        this.registrationHandler = registrationHandler

        // Empty input fails at once with INVALID_NUMBER and step 2, before any verification lookup
        // or parsing.
        if (forNumber.isEmpty()) {
            L.e("Cannot start registration. Phone number is empty")
            queueEvent("empty phone number", 2)
            notifyRegistrationFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // Checked against the raw input before parsing. A number already registered ends in a
        // success callback and makes no network request.
        val isNumberVerified = phoneVerifiedUseCase.execute(
            IsRegisteredUseCase.IsRegisteredParams(context, forNumber)
        )
        if (isNumberVerified) {
            L.i("Won't start registration. Number is already verified")
            queueEvent("already verified", 1)
            notifySuccessWithChallenge(forNumber)
            return
        }

        // For a non-empty number that is not yet verified, a null parse result is the only
        // rejection.
        phoneNumber = PhoneNumberParser.parse(forNumber, context)
        if (phoneNumber == null) {
            L.e("Cannot start registration. Phone number is not valid")
            queueEvent("invalid phone number", 2)
            notifyRegistrationFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // The network work runs off the calling thread, so startChallenge returns before
        // initiation has any outcome.
        ThreadHelper.executor.execute {
            initiateRegistration(forNumber)
        }
    }

    /**
     * Input checks run on the caller's thread and report failures as step 4. Only the verification
     * request itself goes to the executor.
     */
    final override fun endWithCode(code: String) {
        if (code.isEmpty()) {
            L.e("Cannot finish registration. Code is null or empty")
            queueEvent("empty code", 4)
            notifyRegistrationFailure(phoneNumber, EngageRegistrationError.INVALID_CODE)
            return
        }

        // A null or empty value here means startChallenge never reached a successful parse on this
        // instance.
        if (phoneNumber.isNullOrEmpty()) {
            L.e("Cannot complete registration. Phone number is not set. Did you start the registration?")
            queueEvent("empty or null phone number", 4)
            notifyRegistrationFailure(phoneNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // Checked again here, so a number that became registered in the meantime succeeds without
        // sending the code.
        val isNumberVerified = phoneVerifiedUseCase.execute(
            IsRegisteredUseCase.IsRegisteredParams(context, phoneNumber!!)
        )
        if (isNumberVerified) {
            L.i("Number is already verified")
            queueEvent("already verified", 3)
            notifySuccessWithChallenge(phoneNumber!!)
            return
        }

        ThreadHelper.executor.execute { completeChallenge(code) }
    }

    /**
     * Step 5 is queued and the code is stored before the key check, so a code that arrives early
     * is still remembered and counted as a started verification.
     */
    fun completeChallenge(code: String) {
        L.d("Completing registration")
        queueEvent(null, 5)
        pendingCode = code

        // A missing key has two cases. If initiation is running, onChallengeInitResponse will
        // replay the stored code. Otherwise only a step 4 event is queued, and the handler gets no
        // callback.
        if (challengeKey == null) {
            if (isInitiating) {
                L.i("Registration hasn't finished initiation but has received the code. Waiting for registration init to complete")
                return
            }

            L.w("Registration hasn't even started but a code is received. Unexpected error")
            queueEvent(
                "the challenge has not been started but somehow we got challenge complete request",
                4
            )
            return
        }

        // A null reply and each caught exception all end in notifyRegistrationFailure with step 4.
        // Only a non-null reply goes on to handleRegistrationResponse.
        try {
            val challengeResponse = challengeNetwork.verifyChallenge(
                context, getChallengeType(), code, challengeKey
            )

            if (challengeResponse != null) {
                handleRegistrationResponse(context, challengeResponse)
            } else {
                queueEvent("verify response is null", 4)
                notifyRegistrationFailure(phoneNumber, EngageRegistrationError.INTERNAL_ERROR)
            }
        } catch (e: SocketTimeoutException) {
            L.e("Failed to complete registration.", e)
            queueEvent("timeout", 4)
            notifyRegistrationFailure(phoneNumber, EngageRegistrationError.TIMEOUT)
        } catch (e: EngageStatusException) {
            L.e("Failed to complete registration.", e)
            queueEvent("${e.statusCode} - ${e.message}", 4)
            notifyRegistrationFailure(phoneNumber, e.message.toRegistrationError(e.statusCode))
        } catch (e: Throwable) {
            L.e("Failed to complete registration.", e)
            queueEvent(e.message ?: "unknown message", 4)
            notifyRegistrationFailure(phoneNumber, EngageRegistrationError.UNKNOWN)
        }
    }

    /**
     * Runs on the executor. Its failure paths report step 2 and pass the raw userNumber to the
     * handler, not the parsed phoneNumber.
     */
    fun initiateRegistration(userNumber: String) {
        L.d("Initiating registration")

        try {
            val appId = engageConfig.engageConfig?.appId

            // No request can be built without an app id, so this fails with INTERNAL_ERROR before
            // any network call.
            if (appId == null) {
                L.e("Configuration not found. Aborting registration")
                queueEvent("configuration not found", 2)
                notifyRegistrationFailure(userNumber, EngageRegistrationError.INTERNAL_ERROR)
                return
            }

            val challengeRequest = buildChallengePayload(appId)
            isInitiating = true
            // Blocks the executor thread until the server answers or throws. A
            // SocketTimeoutException from here is reported as TIMEOUT.
            val challengeResponse = challengeNetwork.initiateChallenge(
                context, getChallengeType(), challengeRequest
            )
            isInitiating = false

            if (challengeResponse != null) {
                onChallengeInitResponse(challengeResponse, userNumber)
                return
            }

            queueEvent("null response from init path", 2)
            notifyRegistrationFailure(userNumber, EngageRegistrationError.INTERNAL_ERROR)
        } catch (e: SocketTimeoutException) {
            L.e("Failed to initiate registration. Reason: $e")
            queueEvent("timeout", 2)
            notifyRegistrationFailure(userNumber, EngageRegistrationError.TIMEOUT)
        } catch (e: EngageStatusException) {
            L.e("Failed to initiate registration. Reason: ${e.message}")
            queueEvent("${e.statusCode} - ${e.message}", 2)
            notifyRegistrationFailure(userNumber, e.message.toRegistrationError(e.statusCode))
        } catch (e: Throwable) {
            L.e("Failed to initiate registration.", e)
            queueEvent(e.message ?: "unknown error", 2)
            notifyRegistrationFailure(userNumber, EngageRegistrationError.UNKNOWN)
        } finally {
            isInitiating = false
        }
    }

    abstract fun buildChallengePayload(appId: String): ChallengeRequest

    abstract fun getChallengeType(): ChallengeType

    /**
     * Stores the token as the API key and records the registration under the parsed phoneNumber,
     * then notifies success. It relies on startChallenge having set that number.
     */
    fun handleRegistrationResponse(context: Context, response: ChallengeResponse) {
        L.d("Registration completed.")
        val osSpecificToken = response.token
        val carrierInfo = response.carrierInfo

        preferences.saveApiKey(context, osSpecificToken)
        // success
        queueEvent(null, 3)

        // Carrier info is saved only when the reply has some. The stored registration, though,
        // takes its carrier value from the configuration's extra metadata.
        carrierInfo?.let { s -> preferences.saveCarrierInfo(context, s) }
        registrationRepo.saveRegistration(
            RegistrationStatus(
                phoneNumber!!,
                osSpecificToken,
                engageConfig.getExtraMetadata("carrierInfo") as String?
            )
        )

        // The handler is notified before the registrations are printed and the token refresh runs,
        // so the callback does not wait on them.
        notifySuccessWithChallenge(phoneNumber!!)

        registrationRepo.printRegistrations(context)
        tokenRefreshUseCase.executeAsync(
            null,
            TokenRefreshUseCase.CleanContactsParams(context, null, true)
        )

        val beaconId = engageConfig.engageConfig?.beaconID
        // the completion event is stashed and persisted so it is sent later
        analyticsManager.stashEvent(TelemetryEvent(beaconId, null, Event.ReportEvent.Standard()))
        analyticsManager.storeStashedEvents()
    }

    /**
     * Uploads the queued events before the controller and handler hear of the outcome, so the
     * event that led here is included. The handler callback is posted to the main looper and runs
     * there after this method returns.
     */
    fun notifySuccessWithChallenge(phoneNumber: String) {
        flushPendingEvents()
        challengeController.onSuccess()

        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post { it.onRegistrationSuccess(phoneNumber) }
        }
    }

    /**
     * Unlike the success and failure paths, this one does not notify the controller.
     */
    fun notifyInitializationSuccess(phoneNumber: String) {
        flushPendingEvents()

        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post { it.onInitializationSuccess(phoneNumber) }
        }
    }

    /**
     * phoneNumber can be null, for example when endWithCode runs before any number was parsed.
     */
    fun notifyRegistrationFailure(phoneNumber: String?, error: EngageRegistrationError) {
        flushPendingEvents()
        challengeController.onFailure()

        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post {
                it.onRegistrationFailure(phoneNumber, error)
            }
        }
    }

    /**
     * The key is stored before the pending code is replayed, since completeChallenge needs it. The
     * replay runs before notifyInitializationSuccess, so any verify callback it posts is queued on
     * the main thread first.
     */
    fun onChallengeInitResponse(response: ChallengeInitResponse, phoneNumber: String) {
        L.d("Registration started")
        val resChallengeKey = response.challengeKey
        // initialization success
        queueEvent(null, 1)
        challengeKey = resChallengeKey

        if (pendingCode != null) {
            completeChallenge(pendingCode!!)
        }

        notifyInitializationSuccess(phoneNumber)
    }

    /**
     * Synchronized with queueEvent, so an event cannot be added between the mapping and the clear
     * and then lost. Without a configured beacon id, a new random UUID tags this batch. An empty
     * queue still calls uploadOpenEvent, with an empty list.
     */
    @Synchronized
    fun flushPendingEvents() {
        val beaconId = engageConfig.engageConfig?.beaconID ?: UUID.randomUUID().toString()
        val analyticsEvents = pendingEvents.map {
            TelemetryEvent(beaconId, null, it.first, it.second)
        }
        analyticsManager.uploadOpenEvent(context, analyticsEvents)
        pendingEvents.clear()
    }

    @Synchronized
    fun queueEvent(detail: String?, step: Int) {
        pendingEvents.add(
            eventForStep(step) to detail
        )
    }

    abstract fun eventForStep(step: Int): Event

    companion object {
        /**
         * Matching is case-insensitive on substrings, and the checks run in order. "Invalid
         * phoneNumber" gives INVALID_NUMBER, and a message with both rate and limited gives
         * RATE_LIMITED even if it also says invalid code. A null message is treated as empty, so
         * with status 500 it gives INTERNAL_ERROR and with any other status UNKNOWN.
         */
        fun String?.toRegistrationError(statusCode: Int): EngageRegistrationError {
            val msgLower = this?.lowercase() ?: ""
            return when {
                msgLower.contains("rate") && msgLower.contains("limited") ->
                    EngageRegistrationError.RATE_LIMITED

                msgLower.contains("invalid") && msgLower.contains("phonenumber") ->
                    EngageRegistrationError.INVALID_NUMBER

                msgLower.contains("invalid") && msgLower.contains("code") ->
                    EngageRegistrationError.INVALID_CODE

                // Any message containing missing maps to INTERNAL_ERROR, whatever the status code.
                msgLower.contains("missing") ->
                    EngageRegistrationError.INTERNAL_ERROR

                statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR ->
                    EngageRegistrationError.INTERNAL_ERROR

                else ->
                    EngageRegistrationError.UNKNOWN
            }
        }
    }
}
