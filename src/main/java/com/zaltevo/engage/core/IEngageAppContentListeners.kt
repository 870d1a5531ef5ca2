package com.zaltevo.engage.core

interface IEngageAppContentListeners {
    /**
     * Setters accept null, and callers can ask whether a listener is set.
     */
    fun setContentDisplayedListener(listener: EngageApp.OnEngageContentDisplayedListener?): Unit
    fun setContentPushedListener(listener: EngageApp.OnEngageContentPushedListener?): Unit
    fun notifyListenerContentDisplayed(content: EngageApp.EngageDisplayedContent): Unit
    fun notifyListenerContentPushed(content: EngageApp.EngagePushedContent): Unit
    fun isContentPushedListenerSet(): Boolean
    fun isContentDisplayedListenerSet(): Boolean
}
