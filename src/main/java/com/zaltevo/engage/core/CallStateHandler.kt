/*
 * Tracks phone-call state changes from telephony broadcasts and shows an overlay when an incoming
 * number has stored content. onStateChanged compares the state saved in preferences with the
 * broadcast's state, saves the new one, and picks a handler for the transition. A new ringing call
 * goes through handleNewCall, which finds the stored number and content, runs expiry, multicall,
 * not-before, enabled, contact and overlay-permission checks in that order, and posts the overlay
 * to the main thread. Ringing stops hide the overlay and send telemetry, and an ended or ignored
 * call runs handleFinishedCall for each saved incoming number. callId and isMultiCall are shared
 * across broadcasts and are written under syncObject in handleNewCall and onRingingStopped.
 */
package com.zaltevo.engage.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.usecase.ContentCleanUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionUseCase
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.Reason
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Mapper
import com.zaltevo.engage.core.util.PermissionUtil
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.PreferenceHelper
import com.zaltevo.engage.core.util.SystemUtil
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.exception.EngageParameterException
import com.zaltevo.engage.core.util.log.L
import java.util.UUID

/**
 * A single process-wide instance, so callId and isMultiCall carry over between broadcasts, while
 * the phone state itself is read from and written to preferences on every broadcast.
 */
internal object CallStateHandler {
    /**
     * Lock held by handleNewCall and onRingingStopped while they read or write isMultiCall and
     * callId.
     */
    private val syncObject = Object()
    /**
     * Telemetry id of the current call: a fresh random UUID set in handleNewCall once content is
     * found, read by sendCallTelemetry and passed to the overlay, and reset to empty in
     * handleFinishedCall's finally block.
     */
    private var callId: String = ""

    /**
     * Each constant maps to one TelephonyManager EXTRA_STATE string, so toString and fromValue
     * undo each other for all three constants.
     */
    internal enum class PhoneState {
        Idle, Ringing, OffHook;

        override fun toString() =
            when (this) {
                PhoneState.Idle -> TelephonyManager.EXTRA_STATE_IDLE
                PhoneState.Ringing -> TelephonyManager.EXTRA_STATE_RINGING
                PhoneState.OffHook -> TelephonyManager.EXTRA_STATE_OFFHOOK
            }

        companion object {
            /**
             * Unknown strings fall to Idle as well as null, so a broadcast with no state extra
             * reads as "no call".
             */
            fun fromValue(state: String?) =
                when (state) {
                    TelephonyManager.EXTRA_STATE_IDLE -> Idle
                    TelephonyManager.EXTRA_STATE_RINGING -> Ringing
                    TelephonyManager.EXTRA_STATE_OFFHOOK -> OffHook
                    else -> /* treat null as Idle */ Idle
                }
        }
    }

    /**
     * Copied from handleNewCall's isMulticall argument and cleared in onRingingStopped; while
     * true, sendCallTelemetry reports Multicall whatever the stop reason is.
     */
    private var isMultiCall = false

    /**
     * Returns true only from the new-call and multicall paths, and only when handleNewCall decides
     * to handle the call; every other transition returns false. Example: stored Idle and a RINGING
     * broadcast give onStartNewCall, while stored Ringing and another RINGING broadcast give false
     * with no work.
     */
    fun onStateChanged(
        context: Context,
        intent: Intent,
    ): Boolean {
        // The stored state is left untouched for these broadcasts, so the next broadcast that
        // carries a number is compared against the older state.
        if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            return false
        }
        // The state received here is now.
        val stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
        val lastCallState = getCallState(context)
        val currentCallState = PhoneState.fromValue(stateStr)
        // The state is saved before any handler runs, so the next broadcast is compared against
        // this one whatever the handler returns.
        setCallState(context, currentCallState)
        if (lastCallState == currentCallState) {
            // No state changed, Nothing to do
            return false
        } else if (lastCallState == PhoneState.Idle && currentCallState == PhoneState.Ringing) {
            // Incoming call started.
            L.i("new call started")
            return onStartNewCall(context, intent)
        } else if (lastCallState == PhoneState.Ringing && currentCallState == PhoneState.OffHook) {
            // Incoming call Answered. Hide Overlay.
            L.i("call answered")
            onCallAnswered(context, intent)
        } else if (lastCallState == PhoneState.Ringing && currentCallState == PhoneState.Idle) {
            // Incoming call Ignored. Hide Overlay.
            L.i("call ignored")
            onCallIgnored(context, intent)
        } else if (lastCallState == PhoneState.OffHook && currentCallState == PhoneState.Ringing) {
            // multi call started
            L.i("multi call started")
            // OffHook to Ringing means a second call arrived during an active one; if its content
            // is not expired, handleNewCall stashes InCall telemetry and returns true without
            // showing the overlay.
            return onStartNewMulticall(context, intent)
        } else if (lastCallState == PhoneState.OffHook && currentCallState == PhoneState.Idle) {
            // call ended
            L.i("call ended")
            onCallEnded(context, intent)
        } else {
            // Last option, something went wrong. Hide the overlay.
            L.i("hiding overlay")
            // With three states, the only transition left here is Idle to OffHook, which is
            // treated as ringing stopped with reason Unknown.
            ensureHidden(context, intent)
        }
        return false
    }

    /**
     * The preferences that keep the phone state and the saved incoming calls between broadcasts.
     */
    internal val preferences = PreferenceHelper

    /**
     * True when stored content exists for the broadcast's incoming number.
     */
    internal fun isEngageCall(context: Context, intent: Intent): Boolean {
        val nativeNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) ?: return false
        // A number that PhoneNumberParser cannot parse counts as having no content.
        val formattedNumber = PhoneNumberParser.parse(nativeNumber, context) ?: return false
        return try {
            // A null stored number makes getContent return null, so no match gives false.
            getContent(getCallingNumberFromDb(nativeNumber, formattedNumber)) != null
        } catch (ieex: EngageInternalException) {
            L.e("Encountered an internal error.", ieex)
            false
        }
    }

    /**
     * Runs the new-call flow outside the state machine, without saving or comparing the phone
     * state.
     */
    internal fun startCall(context: Context, intent: Intent, isMulticall: Boolean) =
        handleNewCall(context, intent, isMulticall)

    /**
     * Hides the overlay and sends stop telemetry with no intent; passing CallIgnored also finishes
     * and clears every saved incoming call.
     */
    internal fun trackEvent(context: Context, reason: Reason.PhoneRingingStopped) =
        onRingingStopped(context, reason)

    /**
     * Finishes a single number but, unlike finishCallsForEachIncomingCall, leaves the saved
     * incoming list as it is.
     */
    internal fun cleanupCall(context: Context, number: String) =
        handleFinishedCall(context, number)

    /**
     * No stored value maps to Idle through fromValue.
     */
    private fun getCallState(context: Context) = PreferenceHelper.getCallState(context).let {
            callState ->
        PhoneState.fromValue(callState)
    }

    private fun setCallState(context: Context, newState: PhoneState) {
        // Idle is stored as null, and fromValue maps null back to Idle, so the round trip holds.
        PreferenceHelper.setCallState(context, if (newState == PhoneState.Idle) null else newState.toString())
    }

    private fun onStartNewCall(context: Context, intent: Intent) =
        handleNewCall(context, intent, false)

    private fun onStartNewMulticall(context: Context, intent: Intent) =
        handleNewCall(context, intent, true)

    private fun onCallAnswered(context: Context, intent: Intent) =
        onRingingStopped(context, Reason.PhoneRingingStopped.CallAnswered, intent)

    private fun onCallIgnored(context: Context, intent: Intent) =
        onRingingStopped(context, Reason.PhoneRingingStopped.CallIgnored, intent)

    /**
     * Used for the Idle to OffHook transition, so any overlay still showing is hidden and the stop
     * is logged as Unknown.
     */
    private fun ensureHidden(context: Context, intent: Intent) {
        onRingingStopped(context, Reason.PhoneRingingStopped.Unknown, intent)
    }

    private fun onCallEnded(context: Context, intent: Intent) {
        // The application context is passed on, so the delayed callback posted in
        // handleFinishedCall does not hold the broadcast's context.
        finishCallsForEachIncomingCall(context.applicationContext)
    }

    /**
     * Hides the overlay, sends stop telemetry and, for CallIgnored, finishes the saved calls, all
     * under syncObject. An ignored call goes Ringing to Idle and never reaches the OffHook to Idle
     * transition that runs onCallEnded, so its cleanup has to happen here.
     */
    private fun onRingingStopped(
        context: Context,
        reason: Reason.PhoneRingingStopped,
        intent: Intent? = null
    ) {
        synchronized(syncObject) {
            val componentRepo = ServiceLocator.componentRepo
            componentRepo.getOverlayComp()?.hideAction()
            // Runs before isMultiCall is reset below, because the event it picks depends on that
            // flag.
            sendCallTelemetry(context, reason)
            if (reason == Reason.PhoneRingingStopped.CallIgnored) {
                // This comes after the telemetry because handleFinishedCall resets callId, which
                // sendCallTelemetry has just used as tid.
                finishCallsForEachIncomingCall(context.applicationContext)
            }
            isMultiCall = false
        }
    }

    /**
     * Blank entries are dropped, and the list is cleared even when nothing was saved, so the next
     * call starts with an empty list.
     */
    private fun finishCallsForEachIncomingCall(context: Context) {
        val preferences = ServiceLocator.preferences
        val incomingCalls = preferences.getIncomingCalls(context).filter { it.isNotEmpty() }
        if (incomingCalls.isEmpty()) {
            L.v("No incoming calls saved")
        } else {
            L.d("Cleaning up after call")

            incomingCalls.forEach { handleFinishedCall(context, it) }
        }
        preferences.clearIncomingCalls(context)
    }

    /**
     * Event priority is multicall first, then the reason. Example: isMultiCall true with
     * CallAnswered gives Multicall, not Answer. storeStashedEvents also persists events
     * handleNewCall stashed but did not store, such as ContactShown.
     */
    private fun sendCallTelemetry(context: Context, reason: Reason.PhoneRingingStopped) {
        val analytics = ServiceLocator.analytics
        analytics.stashEvent(
            TelemetryEvent(
                tid = callId,
                event = when {
                    isMultiCall -> Event.RingingStop.Multicall()
                    reason == Reason.PhoneRingingStopped.CallIgnored -> Event.RingingStop.Ignore()
                    reason == Reason.PhoneRingingStopped.CallAnswered -> Event.RingingStop.Answer()
                    else -> Event.RingingStop.Unknown()
                }
            )
        )
        analytics.storeStashedEvents()
    }

    /**
     * For a number as stored in the database: if content exists, it schedules the displayed
     * notification, cleans the content unless it is kept, tells the overlay the call finished and
     * stores the events. Errors are logged and swallowed, and callId is reset in every case.
     */
    private fun handleFinishedCall(context: Context, realNumberAsInDb: String) {
        try {
            val analytics = EngageBuilder.core.analyticsManager
            val content = getContent(realNumberAsInDb)
            if (content == null) {
                L.i("Ignore. Cause: existence check.")
            } else {
                // The no-argument Handler binds to the calling thread's Looper and throws on a
                // thread without one, which the outer catch logs. The content object is captured
                // here, so the notification 2000 ms later still has it after the clean below.
                Handler().postDelayed({ notifyContentShown(context, realNumberAsInDb, content) }, 2000)
                // Only an explicit false leads to cleaning; content marked to be kept stays stored
                // after the call.
                if (content.metadata.keep == false) {
                    try {
                        // This runs synchronously, and any failure is swallowed so that the
                        // overlay is still told the call finished.
                        cleanContentUseCase.executeSync(
                            ContentCleanUseCase.Params(
                                context = context,
                                cvid = content.metadata.cvid,
                                cleanReason = Reason.Clean.CallEnded,
                                null
                            )
                        )
                    } catch (_: Throwable) {
                        // nop
                    }
                }
                ServiceLocator.componentRepo.getOverlayComp()?.onCallFinished(context)
                analytics.storeStashedEvents()
            }
        } catch (ieex: EngageInternalException) {
            L.e("Encountered an internal error.", ieex)
        } catch (tex: Throwable) {
            L.e("Encountered an unexpected error.", tex)
        } finally {
            callId = ""
        }
    }

    /**
     * Handle an incoming call.
     *
     * @param context The context you're running in.
     * @param intent The Intent from Broadcast Receiver.
     * @param isMulticall Whether another call is already in progress.
     */
    private fun handleNewCall(
        context: Context,
        intent: Intent,
        isMulticall: Boolean
    ): Boolean {
        val app = context.applicationContext
        // synchronized is inline, so the returns inside this block leave handleNewCall directly
        // and release the lock on the way out.
        return synchronized(syncObject) {
            isMultiCall = isMulticall
            try {
                val nativeNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                val formattedNumber = PhoneNumberParser.parse(nativeNumber, app)
                return if (formattedNumber != null) {
                    val analytics = ServiceLocator.analytics
                    val realNumberAsInDb = getCallingNumberFromDb(nativeNumber!!, formattedNumber)
                    val content = getContent(realNumberAsInDb)
                    when {
                        content == null -> {
                            L.i("Ignore. Cause: Not an Engage call.")
                            false
                        }

                        else -> {
                            // The number is saved before the checks below, so even a rejected call
                            // is finished, and its content cleaned unless kept, when the call ends
                            // or is ignored.
                            ServiceLocator.preferences.addIncomingCall(context, realNumberAsInDb!!)

                            // Every call that has content gets a new id, which replaces the
                            // previous call's id.
                            callId = UUID.randomUUID().toString()

                            analytics.stashEvent(
                                TelemetryEvent(
                                    tid = callId,
                                    ctid = content.metadata.tid,
                                    event = Event.IncomingCall.Start(),
                                    message = formattedNumber
                                )
                            )

                            val currentTime = System.currentTimeMillis()
                            // The order decides which event is reported. Example: expired content
                            // on a multicall reports TTLExpired and returns false, never reaching
                            // InCall.
                            return when {
                                currentTime > content.metadata.exp -> {
                                    L.i("Ignore. Cause: exp check.")
                                    analytics.stashEvent(
                                        TelemetryEvent(
                                            tid = callId,
                                            event = Event.IncomingCall.TTLExpired()
                                        )
                                    )
                                    cleanExpiredContent(app)
                                    analytics.storeStashedEvents()
                                    false
                                }

                                isMulticall -> {
                                    L.i("Ignore. Cause: incall check.")
                                    analytics.stashEvent(
                                        TelemetryEvent(
                                            tid = callId,
                                            event = Event.IncomingCall.InCall()
                                        )
                                    )
                                    cleanExpiredContent(app)
                                    analytics.storeStashedEvents()
                                    // Returns true although no overlay is shown, so onStateChanged
                                    // reports the second call as handled.
                                    true
                                }

                                currentTime < content.metadata.nbf -> {
                                    L.i("Ignore. Cause: nbf check.")
                                    analytics.stashEvent(
                                        TelemetryEvent(
                                            tid = callId,
                                            event = Event.IncomingCall.NBF()
                                        )
                                    )
                                    cleanExpiredContent(app)
                                    analytics.storeStashedEvents()
                                    false
                                }

                                !PreferenceHelper.getIsEnabled(app) -> {
                                    L.w("Bundle exists but Engage is disabled.")
                                    analytics.stashEvent(
                                        TelemetryEvent(
                                            tid = callId,
                                            event = Event.IncomingCall.Disabled()
                                        )
                                    )
                                    // When Engage is disabled, this content is removed
                                    // asynchronously with the NoOverlayPermissions reason.
                                    cleanContentUseCase.executeAsync(
                                        ContentCleanUseCase.Params(
                                            context = app,
                                            cvid = content.metadata.cvid,
                                            cleanReason = Reason.Clean.NoOverlayPermissions,
                                            null
                                        )
                                    )
                                    analytics.storeStashedEvents()
                                    false
                                }

                                // Look up the Contact. If found the Ringing will continue, and the
                                // Contact will be Shown. i.e. ContactComponent will handle it.
                                content.contact != null &&
                                    doesContactExistOnDeviceWithContactId(
                                        content.contact!!.id!!,
                                        app
                                    ) -> {
                                    // The contact path only stashes ContactShown and does not
                                    // store it; a later storeStashedEvents call, such as in
                                    // sendCallTelemetry, persists it.
                                    analytics.stashEvent(
                                        TelemetryEvent(
                                            tid = callId,
                                            event = Event.IncomingCall.ContactShown()
                                        )
                                    )
                                    true
                                }

                                else -> {
                                    // This branch is reached only when no contact matched and all
                                    // earlier checks passed.
                                    val hasOverlayPermission =
                                        PermissionUtil.canShowOverlays(app)
                                    val hasOverlayComponent =
                                        ServiceLocator
                                            .componentRepo
                                            .hasOverlayComp()
                                    when {
                                        // An overlay component without overlay permission gives
                                        // false; without any overlay component the inner else also
                                        // gives false, leaving the Start event stashed but not
                                        // stored.
                                        hasOverlayComponent && !hasOverlayPermission -> {
                                            L.w("Bundle exists but cyd does not have overlay permission.")
                                            analytics.stashEvent(
                                                TelemetryEvent(
                                                    tid = callId,
                                                    event = Event.IncomingCall.NoOverlayPermission()
                                                )
                                            )
                                            analytics.storeStashedEvents()
                                            false /* Overlay requires Overlay Permission. */
                                        }

                                        hasOverlayComponent -> {
                                            // Treated as locked when the keyguard is shown or
                                            // the screen is not interactive.
                                            val locked = SystemUtil.isDeviceLocked(context) ||
                                                !SystemUtil.isInteractive(context)
                                            analytics.stashEvent(
                                                TelemetryEvent(
                                                    tid = callId,
                                                    event = if (locked) {
                                                        Event.IncomingCall.ScreenLocked()
                                                    } else {
                                                        Event.IncomingCall.ScreenUnlocked()
                                                    }
                                                )
                                            )
                                            // The overlay is shown on the main thread; this method
                                            // returns true before the block runs, and the events
                                            // are stored inside the block after the attempt.
                                            Handler(Looper.getMainLooper()).post {
                                                try {
                                                    ServiceLocator
                                                        .componentRepo.getOverlayComp()?.showOverlay(
                                                            app,
                                                            content,
                                                            locked,
                                                            callId,
                                                            formattedNumber,
                                                            isMulticall = isMulticall
                                                        )
                                                } catch (ep: EngageParameterException) {
                                                    L.e(ep)
                                                    // A parameter error from showOverlay removes this
                                                    // content with the TemplateError reason.
                                                    cleanContentUseCase.executeAsync(
                                                        ContentCleanUseCase.Params(
                                                            context = context,
                                                            cvid = content.metadata.cvid,
                                                            cleanReason = Reason.Clean.TemplateError,
                                                            null
                                                        )
                                                    )
                                                }
                                                analytics.storeStashedEvents()
                                            }
                                            true
                                        }

                                        else -> false
                                    }
                                }
                            }
                        }
                    }
                } else {
                    L.e("Unable to parse $nativeNumber as a phone number.")
                    false
                }
            } catch (ieex: EngageInternalException) {
                L.e("Encountered an internal error.", ieex)
                return false
            } catch (tex: Throwable) {
                L.e("Encountered an unexcpected error.", tex)
                return false
            }
        }
    }

    /**
     * Returns false without the contact permission or without a contact component; a null or -1
     * raw contact id also means the contact is not on the device.
     */
    private fun doesContactExistOnDeviceWithContactId(contactId: Long, context: Context) =
        if (ServiceLocator.permissionUseCase.execute(
                PermissionUseCase.Params(context, Permission.CONTACT)
            )
        ) {
            ServiceLocator
                .componentRepo
                .getContactComp()?.getRawContactId(contactId, context)
                .let { it != null && it != -1L }
        } else false

    /**
     * Lazy, so ServiceLocator is asked for the clean use case only on first use.
     */
    private val cleanContentUseCase by lazy { ServiceLocator.contentCleanUseCase }

    private fun cleanExpiredContent(context: Context) {
        cleanContentUseCase.executeAsync(
            ContentCleanUseCase.Params(context = context, cvid = null, cleanReason = null, null)
        )
    }

    private fun notifyContentShown(context: Context, number: String, content: EngageContent) {
        L.d("Checking if any content displayed listener is present")
        // Comparing against true treats a missing listener holder the same as an unset listener.
        if (EngageServiceLocator.getEngageServiceListeners()?.isDisplayedListenerSet() != true) {
            return
        }
        L.d("Content listener is set")
        // The mapper may return null, in which case listeners are not called.
        val engageContent = Mapper.contentToContent(context, number, content)
        if (engageContent != null) {
            L.i("Notifying listeners about the content displayed")
            EngageServiceLocator.getEngageServiceListeners()?.notifyContentDisplayed(engageContent)
        } else {
            L.w("Displayed content was null. Listeners won't be notified")
        }
    }

    @Synchronized
    private fun getContent(number: String?) = number?.let {
        try {
            db.getEngageContentForANumber(number)
        } catch (tex: Throwable) {
            L.e(tex)
            null
        }
    }

    /**
     * Need to find the actual number stored because the number
     * passed to us may be formatted slightly differently. The passed
     * parameter's validity is already established.
     *
     * @param number The passed number
     * @param formattedNumber The parsed form of the passed number, preferred among several matches
     * @return a number stored in database or null if the query matches nothing
     */
    @Throws(EngageInternalException::class)
    private fun getCallingNumberFromDb(number: String, formattedNumber: String): String? {
        val storedNumbers = db.getANumbersEndingWith(number)
        return when (storedNumbers.size) {
            0 -> null
            1 -> storedNumbers[0]
            else ->
                storedNumbers.firstOrNull { dbNum ->
                    dbNum == formattedNumber
                } ?: storedNumbers[0]
        }
    }

    /**
     * Because this is a var, a database assigned here is used by every later getContent and
     * getCallingNumberFromDb call.
     */
    internal var db: IDatabase = ServiceLocator.database
}
