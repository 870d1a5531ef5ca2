/*
 * Broadcast receiver that turns phone state changes into call handling through CallStateHandler.
 * For each broadcast it compares the state read from the cyd_storage file with the new state, then
 * saves the new one. It acts only on a change for a call that CallStateHandler accepts as an
 * ENGAGE call. Depending on the change, it starts a call, tracks an answered or ignored event, or
 * cleans up every saved incoming call once a call ends.
 */
package com.zaltevo.engage.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.zaltevo.engage.core.CallStateHandler.PhoneState
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.service.analytics.AnalyticsEvent
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class PhoneStateReceiver : BroadcastReceiver(), KoinComponent {
    private val repository: ComponentRegistry by inject()
    private val callHandler by lazy { CallStateHandler }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        // Broadcasts are ignored until EngageApp is initialized and the registry holds a Firebase
        // component.
        if (EngageApp.isInitialized() && repository.getFirebaseComponent() != null) {
            // Only broadcasts that carry the incoming number extra are handled, and others are
            // dropped.
            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                val receivedState = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                val phoneState = PhoneState.fromValue(
                    context.applicationContext.getSharedPreferences("cyd_storage", Context.MODE_PRIVATE)
                        .getString("engage_phone_state", null)
                )
                val state = PhoneState.fromValue(receivedState)
                // Idle is saved as null and every other state as its toString text.
                val stateValue = when (state) {
                    PhoneState.Idle -> null
                    else -> state.toString()
                }

                // This runs before the change check and the ENGAGE-call check. The new state is
                // therefore saved even for repeated states and for calls that are then ignored.
                callHandler.preferences.setCallState(context, stateValue)

                if (phoneState != state) {
                    if (!callHandler.isEngageCall(context.applicationContext, intent)) {
                        L.i("Ignore. Not an ENGAGE call.")
                        return
                    }
                    when {
                        // Idle to Ringing starts a call with the multi flag false. OffHook to
                        // Ringing below is a second call arriving during an active one and passes
                        // true.
                        phoneState == PhoneState.Idle && state == PhoneState.Ringing -> {
                            L.i("new call started")
                            callHandler.startCall(context, intent, false)
                        }

                        phoneState == PhoneState.Ringing && state == PhoneState.OffHook -> {
                            L.i("call answered")
                            callHandler.trackEvent(context, AnalyticsEvent.CallAnswered)
                        }

                        phoneState == PhoneState.Ringing && state == PhoneState.Idle -> {
                            L.i("call ignored")
                            callHandler.trackEvent(context, AnalyticsEvent.CallIgnored)
                        }

                        phoneState == PhoneState.OffHook && state == PhoneState.Ringing -> {
                            L.i("multi call started")
                            callHandler.startCall(context, intent, true)
                        }

                        phoneState == PhoneState.OffHook && state == PhoneState.Idle -> {
                            L.i("call ended")
                            val appContext = context.applicationContext
                            val incomingCalls = appContext.applicationContext
                                .getSharedPreferences("cyd_storage", Context.MODE_PRIVATE)
                                .getString("_engage_incoming_calls_", "")
                            // Saved incoming calls form one comma-separated string; an empty
                            // store splits to [""], which holds no call.
                            val calls = (incomingCalls ?: "").split(",").filter { it.isNotEmpty() }
                            if (calls.isEmpty()) {
                                L.v("No incoming calls saved")
                            } else {
                                L.d("Cleaning up after call")
                                calls.forEach { callHandler.cleanupCall(appContext, it) }
                            }
                            // Runs whether or not any calls were found, so the next call starts
                            // from an empty incoming call list.
                            callHandler.preferences.clearIncomingCalls(appContext)
                        }

                        else -> {
                            // Any other change, for example Idle to OffHook, is tracked as an
                            // Unknown event.
                            L.i("hiding overlay")
                            callHandler.trackEvent(context, AnalyticsEvent.Unknown)
                        }
                    }
                }
            }
        }
    }
}
