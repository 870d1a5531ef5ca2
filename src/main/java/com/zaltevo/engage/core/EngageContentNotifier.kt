/*
 * Holds at most one displayed-content listener and one pushed-content listener, and forwards
 * content events to them on the main thread. Each method first asks RemoteConfigWorkScheduler
 * whether the feature is remotely disabled. While it is, registrations are dropped, the is-set
 * queries report false and notifications do nothing. The listeners are plain fields with no
 * locking.
 */
package com.zaltevo.engage.core

import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.EngageApp.EngageDisplayedContent
import com.zaltevo.engage.core.EngageApp.EngagePushedContent
import com.zaltevo.engage.core.EngageApp.OnEngageContentDisplayedListener
import com.zaltevo.engage.core.EngageApp.OnEngageContentPushedListener
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Single
class EngageContentNotifier: EngageListeners, KoinComponent {
    private var displayedListener: OnEngageContentDisplayedListener? = null
    private var pushedListener: OnEngageContentPushedListener? = null
    private val firebaseConfig: RemoteConfigWorkScheduler by inject()

    /**
     * Set only while not remotely disabled and a displayed listener is set.
     */
    override fun isDisplayedListenerSet(): Boolean {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return false
        }
        return displayedListener != null
    }

    override fun isPushedListenerSet(): Boolean {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return false
        }
        return pushedListener != null
    }

    /**
     * Replaces any earlier displayed listener rather than adding to a list, and passing null
     * clears it. A call made while remotely disabled leaves the old listener in place.
     */
    override fun addDisplayedListener(listener: OnEngageContentDisplayedListener?) {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return
        }

        this.displayedListener = listener
    }

    override fun addPushedListener(listener: OnEngageContentPushedListener?) {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return
        }

        this.pushedListener = listener
    }

    override fun notifyContentDisplayed(content: EngageDisplayedContent) {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return
        }

        L.d("Calling content displayed listener")
        // The listener is read inside the posted block. Whichever listener is set when the main
        // looper runs the block receives the content, and no listener does if it was cleared in
        // the meantime.
        Handler(Looper.getMainLooper()).post {
            this.displayedListener?.onDisplayed(content)
        }
    }

    override fun notifyContentPushed(content: EngagePushedContent) {
        if (firebaseConfig.checkRemotelyDisabled()) {
            return
        }

        L.d("Calling content pushed listener")
        Handler(Looper.getMainLooper()).post {
            this.pushedListener?.onPushed(content)
        }
    }
}
