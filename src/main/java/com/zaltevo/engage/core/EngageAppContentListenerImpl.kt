/*
 * Holds at most one content-displayed and one content-pushed listener and forwards notifications
 * to them on the main thread. Each setter replaces the stored listener, and passing null clears
 * it. The notify methods post to the main looper and read the listener only when the posted block
 * runs, so a listener cleared in between gets nothing. The isSet checks report the listener at the
 * moment they are called.
 */
package com.zaltevo.engage.core

import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.util.log.L

class EngageAppContentListenerImpl : IEngageAppContentListeners{
    private var contentDisplayedListener: EngageApp.OnEngageContentDisplayedListener? = null
    private var contentPushedListener: EngageApp.OnEngageContentPushedListener? = null

    override fun setContentDisplayedListener(listener: EngageApp.OnEngageContentDisplayedListener?) {
        contentDisplayedListener = listener
    }

    override fun setContentPushedListener(listener: EngageApp.OnEngageContentPushedListener?) {
        contentPushedListener = listener
    }


    override fun notifyListenerContentDisplayed(content: EngageApp.EngageDisplayedContent) {
        L.d("Calling content displayed listener")
        Handler(Looper.getMainLooper()).post {
            contentDisplayedListener?.onDisplayed(content)
        }
    }

    override fun notifyListenerContentPushed(content: EngageApp.EngagePushedContent) {
        L.d("Calling content pushed listener")
        Handler(Looper.getMainLooper()).post {
            contentPushedListener?.onPushed(content)
        }
    }

    override fun isContentDisplayedListenerSet(): Boolean {
        return contentDisplayedListener != null
    }

    override fun isContentPushedListenerSet(): Boolean {
        return contentPushedListener != null
    }

}
