/*
 * Runs a two-step phone-number verification challenge. startChallenge checks the number and then,
 * on a pool thread, posts the subclass's init payload to get a challenge key. endWithCode sends
 * the user's code with that key; on success it stores the API key, platform id and registration
 * status. The mutable fields are shared between the caller thread and pool threads: a code that
 * arrives while init is still in flight is kept in completeCode and replayed once the key arrives.
 * Analytics events are buffered and flushed at each notification, and handler callbacks are posted
 * to the main looper.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.EngageBuilder
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.repo.ITokenRepo
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.log.L
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal abstract class BaseChallengeHandler(
    protected val appContext: Context,
    protected val iEngageConfig: IEngageConfig,
    private val iChallengeNetwork: IChallengeNetwork,
    private val iPreferences: IPreferences,
    private val isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
    private val tokenRefreshUseCase: TokenRefreshUseCase,
    private val iRegistrationRepo: IRegistrationStatusRepo,
    private val analyticsManager: IAnalyticsManager,
    protected val iTokenRepoImpl: ITokenRepo
) : IChallenge {

    /**
     * Set only by onInitSucceeded; while it is null, doCompleteChallenge either defers the code or
     * drops it.
     */
    private var challengeKey: String? = null
    /**
     * Holds the parsed form from PhoneNumberParser, not the raw input, and endWithCode refuses to
     * run while it is null or empty.
     */
    var phoneNumber: String? = null
    /**
     * Cleared at the start of each challenge and then replaced; while it is null, notifications
     * still flush events and inform the registration manager but post no callback.
     */
    var registrationHandler: EngageRegistrationHandler? = null
    /**
     * Remembers the last code handed to doCompleteChallenge so onInitSucceeded can replay it after
     * the key arrives.
     */
    private var completeCode: String? = null

    // we use isWaitingForChallengeInitResponse to guard against any updates if challenge initiation is not finished
    private var isWaitingForChallengeInitResponse: Boolean = false
    /**
     * Each entry pairs a subclass event with an optional message; entries are added by saveEvent
     * and emptied by sendEvents, both synchronized on this instance.
     */
    private val events: MutableList<Pair<Event, String?>> = mutableListOf()

    /**
     * The checks run on the caller's thread in this order: empty input, already verified, then
     * parsing. Only the network init moves to the pool.
     */
    override fun startChallenge(forNumber: String, registrationHandler: EngageRegistrationHandler) {
        // Resetting first flushes events left from the previous challenge and keeps its key or
        // code out of this one.
        resetForNextChallenge()

        // save registration callback for the number
        this.registrationHandler = registrationHandler
        if (forNumber.isEmpty()) {
            L.e("Cannot start challenge. Phone number is empty")
            saveEvent(EVENT_INIT_FAILED, "empty phone number")
            notifyFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // Uses the raw input rather than the parsed number; if this succeeds, phoneNumber stays
        // null, so a later endWithCode fails with INVALID_NUMBER.
        val isAlreadyVerified = isPhoneVerifiedUseCase.execute(IsPhoneVerifiedUseCase.Params(appContext, forNumber))

        if (isAlreadyVerified) {
            L.i("Won't start challenge. Number is already verified")
            saveEvent(EVENT_INIT_SUCCESS, "already verified")
            notifySuccess(forNumber)
            return
        }

        // A number that cannot be parsed is reported with the raw input, because phoneNumber is
        // now null.
        phoneNumber = PhoneNumberParser.parse(forNumber, appContext)
        if (phoneNumber == null) {
            L.e("Cannot start challenge. Phone number is not valid")
            saveEvent(EVENT_INIT_FAILED, "invalid phone number")
            notifyFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }
        // The network call and its result handling run on this pool thread, and callbacks reach
        // the main looper through a Handler post.
        Globals.THREAD_POOL.execute {
            doInitChallenge(forNumber)
        }
    }

    /**
     * Needs a non-empty code and a phoneNumber left by an earlier startChallenge; otherwise it
     * fails on the caller's thread.
     */
    override fun endWithCode(code: String) {
        if (code.isEmpty()) {
            L.e("Cannot finish challenge. Code is null or empty")
            saveEvent(EVENT_VERIFY_FAILED, "empty code")
            notifyFailure(phoneNumber, EngageRegistrationError.INVALID_CODE)
            return
        }

        if (phoneNumber.isNullOrEmpty()) {
            L.e("Cannot complete challenge. Phone number is not set. Did you start the challenge?")
            saveEvent(EVENT_VERIFY_FAILED, "empty or null phone number")
            notifyFailure(phoneNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // This check repeats with the parsed number, so a number verified between start and end
        // succeeds without a network call.
        val isAlreadyVerified = isPhoneVerifiedUseCase.execute(IsPhoneVerifiedUseCase.Params(appContext, phoneNumber!!))

        if (isAlreadyVerified) {
            L.i("Number is already verified")
            saveEvent(EVENT_VERIFY_SUCCESS, "already verified")
            notifySuccess(phoneNumber!!)
            return
        }
        Globals.THREAD_POOL.execute {
            doCompleteChallenge(code)
        }
    }

    // override this method in subclass to provide specific challenge type
    protected abstract fun getChallengeType(): ChallengeType

    // override this method in subclass to provide the init payload
    @Throws(JSONException::class)
    protected abstract fun getInitPayload(appId: String): JSONObject

    // override this method in subclass to return specific analytics events to new methods
    protected abstract fun getEvent(eventType: Int): Event

    /**
     * The order is: store the API key, store the platform id only if present, save the
     * registration status with the carrierInfo metadata, notify success, force a token refresh,
     * then send the correlation event.
     */
    private fun onCompletionSucceeded(appContext: Context, compResponse: ChallengeCompResponse) {
        L.d("Challenge completed.")
        val apiKey = compResponse.apiKey
        val platformId = compResponse.platformId
        iPreferences.setAPIKey(appContext, apiKey)
        saveEvent(EVENT_VERIFY_SUCCESS, null)
        if (platformId != null) iPreferences.setPlatformId(appContext, platformId)
        iRegistrationRepo.saveOrUpdateRegistrationStatus(
            appContext,
            RegistrationStatus(this.phoneNumber!!, apiKey, (iEngageConfig.getExtraMetadata("carrierInfo") as String?))
        )
        notifySuccess(phoneNumber!!)
        iRegistrationRepo.printDatabaseInfo(appContext)
        tokenRefreshUseCase.executeAsync(TokenRefreshUseCase.Params(appContext, forceRefresh = true))
        sendCorrelationEvent()
    }

    /**
     * Unlike sendEvents, this passes the beacon ID through even when it is null, and the event is
     * stashed and then stored rather than uploaded with the buffered batch.
     */
    private fun sendCorrelationEvent() {
        val beaconID = iEngageConfig.getEngageConfig()?.beaconID

        analyticsManager.stashEvent(TelemetryEvent(beaconID, null, Event.IdCorrelation.Correlation()))
        analyticsManager.storeStashedEvents()
    }

    /**
     * Turns the integer constant into a subclass event through getEvent and buffers it until the
     * next flush.
     */
    @Synchronized
    private fun saveEvent(eventType: Int, message: String?) {
        val event = getEvent(eventType)
        events.add(Pair(event, message))
    }

    @Synchronized
    private fun sendEvents() {
        // One beacon ID covers the whole batch; without config a fresh random UUID is made for
        // each flush, so each batch gets a different ID.
        val beaconID = iEngageConfig.getEngageConfig()?.beaconID ?: UUID.randomUUID().toString()

        val telemetryEvents = events.map { event ->
            TelemetryEvent(beaconID, null, event.first, event.second)
        }
        analyticsManager.uploadOpenEvent(appContext, telemetryEvents)
        // Clearing after the upload call means each buffered event goes out in one flush only.
        events.clear()
    }

    /**
     * The key is stored before the pending code is replayed, so doCompleteChallenge sees it as
     * non-null. That replay runs on this same thread, so its success or failure callback is posted
     * before onInitializationSuccess.
     */
    private fun onInitSucceeded(initResponse: ChallengeInitResponse, userNumber: String) {
        L.d("Challenge initiated.")
        val challengeKey = initResponse.challengeKey
        saveEvent(EVENT_INIT_SUCCESS, null)
        this.challengeKey = challengeKey
        if (completeCode != null) {
            doCompleteChallenge(completeCode!!)
        }

        notifyInitialization(userNumber)
    }

    /**
     * Records the code first so that, if init is still in flight, onInitSucceeded can replay it
     * later.
     */
    private fun doCompleteChallenge(code: String) {
        L.d("Completing challenge.")
        saveEvent(EVENT_VERIFY_STARTED, null)
        this.completeCode = code
        if (challengeKey == null) {
            // This flag is true only while the init network call is in flight; the code is kept
            // and the method returns with no callback.
            if (isWaitingForChallengeInitResponse) {
                L.i("Challenge hasn't finished initiation but has received the code. Waiting for challenge init")
                // what if we never get a `challengeKey`
                return
            }
            // No key and no init in flight: only a failure event is buffered, and the handler
            // receives no callback.
            L.w("Challenge hasn't started initiation. Unexpected error case.")
            saveEvent(EVENT_VERIFY_FAILED, "the challenge has not been started but somehow we got challenge complete request")
            return
        }

        try {
            // A null response counts as INTERNAL_ERROR; a non-null one goes to
            // onCompletionSucceeded on this thread.
            val response = iChallengeNetwork.completeChallenge(appContext, getChallengeType(), code, challengeKey!!)
            if (response == null) {
                saveEvent(EVENT_VERIFY_FAILED, "verify response is null")
                notifyFailure(phoneNumber, EngageRegistrationError.INTERNAL_ERROR)
            } else {
                onCompletionSucceeded(appContext, response)
            }
        } catch (e: SocketTimeoutException) {
            L.e("Failed to complete challenge.", e)
            saveEvent(EVENT_VERIFY_FAILED, "timeout")
            notifyFailure(phoneNumber, EngageRegistrationError.TIMEOUT)
        } catch (e: EngageError) {
            L.e("Failed to complete challenge.", e)
            saveEvent(EVENT_VERIFY_FAILED, "${e.code} - ${e.message}")
            val reason = toReason(e.message, e.code)
            notifyFailure(phoneNumber, reason)
        } catch (e: Throwable) {
            L.e("Failed to complete challenge.", e)
            saveEvent(EVENT_VERIFY_FAILED, e.message ?: "unknown message")
            notifyFailure(phoneNumber, EngageRegistrationError.UNKNOWN)
        }
    }

    /**
     * Runs on a pool thread. With no appId in config it aborts before any network call; the return
     * inside run leaves this whole method, and finally still runs.
     */
    private fun doInitChallenge(userNumber: String) {
        L.d("Initiating challenge.")
        try {
            val appId: String = iEngageConfig.getEngageConfig()?.appId ?: run {
                L.e("Configuration not found. Aborting challenge")
                saveEvent(EVENT_INIT_FAILED, "configuration not found")
                notifyFailure(userNumber, EngageRegistrationError.INTERNAL_ERROR)
                return
            }
            val payload = getInitPayload(appId)
            // Set only around the network call, so a code that arrives during it is deferred. The
            // finally block clears it again if the call throws.
            isWaitingForChallengeInitResponse = true
            val response = iChallengeNetwork.startChallenge(appContext, getChallengeType(), payload.toString())
            isWaitingForChallengeInitResponse = false
            if (response == null) {
                saveEvent(EVENT_INIT_FAILED, "null response from init path")
                notifyFailure(userNumber, EngageRegistrationError.INTERNAL_ERROR)
            } else {
                onInitSucceeded(response, userNumber)
            }
        } catch (e: SocketTimeoutException) {
            L.e("Failed to initiate challenge. Reason: $e")
            saveEvent(EVENT_INIT_FAILED, "timeout")
            notifyFailure(userNumber, EngageRegistrationError.TIMEOUT)
        } catch (e: EngageError) {
            L.e("Failed to initiate challenge. Reason: " + e.message)
            saveEvent(EVENT_INIT_FAILED, "${e.code} - ${e.message}")
            val reason = toReason(e.message, e.code)
            notifyFailure(userNumber, reason)
        } catch (e: Throwable) {
            L.e("Failed to initiate challenge.", e)
            saveEvent(EVENT_INIT_FAILED, e.message ?: "unknown error")
            notifyFailure(userNumber, EngageRegistrationError.UNKNOWN)
        } finally {
            isWaitingForChallengeInitResponse = false
            // notification for challenge initiation success is in the onInitSucceeded(...) method
        }
    }

    private fun resetForNextChallenge() {
        phoneNumber = null
        challengeKey = null
        registrationHandler = null
        completeCode = null
        isWaitingForChallengeInitResponse = false

        // send any events left over from the previous challenge
        if (events.isNotEmpty()) sendEvents()
    }

    /**
     * Flushes buffered events before posting the initialization callback.
     */
    private fun notifyInitialization(number: String) {
        sendEvents()
        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post {
                it.onInitializationSuccess(number)
            }
        }
    }

    /**
     * The registration manager is told of the failure even when no handler is set; the handler
     * callback goes to the main looper.
     */
    private fun notifyFailure(number: String?, error: EngageRegistrationError) {
        sendEvents()
        EngageBuilder.registrationManager?.onRegistrationFailed()
        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post {
                it.onRegistrationFailure(number, error)
            }
        }
    }

    /**
     * Moves the registration queue forward before posting the success callback.
     */
    private fun notifySuccess(number: String) {
        sendEvents()
        processNextInQueue()
        registrationHandler?.let {
            Handler(Looper.getMainLooper()).post {
                it.onRegistrationSuccess(number)
            }
        }
    }

    // lets the registration manager continue processing the next number in the queue
    private fun processNextInQueue() {
        EngageBuilder.registrationManager?.onRegistrationSuccess()
    }

    /**
     * Messages must match exactly, and they win over the code. For example, "InvalidCode" with 400
     * gives INVALID_CODE, "RateLimited" with 500 gives RATE_LIMITED, and an unlisted message with
     * 500 gives INTERNAL_ERROR.
     */
    private fun toReason(response: String?, code: Int): EngageRegistrationError {
        return when {
            response == "\"RateLimited\"" -> EngageRegistrationError.RATE_LIMITED
            response == "RateLimited" -> EngageRegistrationError.RATE_LIMITED
            response == "InvalidPhoneNumber" -> EngageRegistrationError.INVALID_NUMBER
            response == "InvalidCode" -> EngageRegistrationError.INVALID_CODE
            code == HttpURLConnection.HTTP_INTERNAL_ERROR -> EngageRegistrationError.INTERNAL_ERROR
            else -> EngageRegistrationError.UNKNOWN
        }
    }

    /**
     * These integer ids are passed to getEvent, where each subclass maps them to its own events.
     */
    protected companion object {
        const val EVENT_INIT_SUCCESS = 1
        const val EVENT_INIT_FAILED = 2
        const val EVENT_VERIFY_SUCCESS = 3
        const val EVENT_VERIFY_FAILED = 4
        const val EVENT_VERIFY_STARTED = 5
    }
}
