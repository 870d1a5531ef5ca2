/*
 * Singleton that starts an SMS registration challenge through EngageApp, checks the entered code,
 * and passes registration callbacks on to its listeners. After each send it blocks a new SMS for 4
 * seconds. During that wait, a main-thread Handler sends every listener the send status and the
 * milliseconds left, once per second. Before the first beginChallenge, sending is always reported
 * as allowed with 0 left.
 */
package com.zaltevo.engage.android.services.challenge

import android.os.Handler
import android.os.Looper

import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageSmsRegistration

import java.util.Date

class ChallengeService private constructor() : EngageRegistrationHandler {

    /**
     * Kept in a hash set, so adding the same listener twice keeps a single entry.
     */
    private val mListeners = hashSetOf<ChallengeServiceListener>()
    // Used to track the timer that update the UI
    private val mSmsHandler = Handler(Looper.getMainLooper())
    /**
     * Null until the first beginChallenge, which is what lets canSendSmsImmediately return true at
     * once.
     */
    private var mSmsLastSent: Date? = null

    companion object {
        private const val RATE_LIMITED_THROTTLE_DELAY: Long = 4000

        private var instance: ChallengeService? = null

        fun getInstance(): ChallengeService {
            return if (instance == null) {
                instance = ChallengeService()
                instance as ChallengeService
            } else {
                instance as ChallengeService
            }
        }
    }

    private fun configureSmsTimer() {
        mSmsHandler.post {
            smsTimerUpdated()
        }
    }

    /**
     * Reschedules itself every 1000 ms while sending is blocked. For example, a first tick 1500 ms
     * after a send reports (false, 2500), then (false, 1500), then (false, 500). The first tick
     * past 4000 ms reports (true, 0) and stops the loop.
     */
    private fun smsTimerUpdated() {
        val canSend = canSendSmsImmediately()
        val timeUntil = getTimeUntilNextSmsIsAvailable()
        mListeners.forEach { listener ->
            listener.onChallengeCanSendSmsStatusUpdated(canSend, timeUntil)
        }
        if (!canSend) {
            mSmsHandler.postDelayed({ smsTimerUpdated() }, 1000)
        }
    }

    fun addListener(listener: ChallengeServiceListener) {
        mListeners.add(listener)
        // Pushes the current status right away instead of waiting for the next tick.
        listener.onChallengeCanSendSmsStatusUpdated(
            canSendSmsImmediately(),
            getTimeUntilNextSmsIsAvailable()
        )

    }

    fun removeListener(listener: ChallengeServiceListener) {
        mListeners.remove(listener)
    }

    fun canSendSmsImmediately(): Boolean {
        if (mSmsLastSent == null) return true
        val now = Date()
        val timeSince = now.time - mSmsLastSent!!.time
        // The comparison is strict, so exactly 4000 ms after a send still counts as blocked.
        return timeSince > RATE_LIMITED_THROTTLE_DELAY
    }

    private fun getTimeUntilNextSmsIsAvailable(): Long {
        if (mSmsLastSent == null) return 0
        val now = Date()
        val timeSince = now.time - mSmsLastSent!!.time
        return if (timeSince > RATE_LIMITED_THROTTLE_DELAY) {
            0
        } else {
            RATE_LIMITED_THROTTLE_DELAY - timeSince
        }
    }

    fun beginChallenge(e164PhoneNumber: String) {
        EngageApp.instance.register(e164PhoneNumber, this)
        mSmsLastSent = Date()
        configureSmsTimer()
    }

    /**
     * Tells only whether completeWithCode threw; any exception is printed and turned into false.
     */
    fun verifyCode(code: String) : Boolean {
        return try {
            EngageSmsRegistration.completeWithCode(code)
            true
        }
        catch (e: Exception){
            e.printStackTrace()
            false
        }
    }

    override fun onInitializationSuccess(userNumber: String?) {
        mListeners.forEach { listener -> listener.onChallengeInitiationSucceeded() }
    }

    override fun onRegistrationSuccess(userNumber: String) {
        mListeners.forEach { listener -> listener.onChallengeCompletionSucceeded() }
    }

    override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) {
        mListeners.forEach { listener -> listener.onChallengeCompletionFailed(error) }
    }
}
