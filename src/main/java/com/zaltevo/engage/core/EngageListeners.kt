package com.zaltevo.engage.core

/**
 * Used by EngageApp for listeners
 */
internal interface EngageListeners {
    /**
     * Used to register listeners for Engage Content
     */
    fun addPushedListener(listener: EngageApp.OnEngageContentPushedListener?)

    /**
     * Used to register listeners for Engage Content
     */
    fun addDisplayedListener(listener: EngageApp.OnEngageContentDisplayedListener?)

    /**
     * Returns if a content displayed listener is set.
     * @return True if a displayed listener is set, false otherwise.
     */
    fun isDisplayedListenerSet(): Boolean

    /**
     *
     * @return Returns true if a content pushed listener is set.
     *
     */
    fun isPushedListenerSet(): Boolean

    /**
     * Internal method to notify listeners that Engage Content was pushed
     *
     * @param content The EngagePushedContent object
     */
    fun notifyContentPushed(content: EngageApp.EngagePushedContent)

    /**
     * Internal method to notify listeners that Engage Content was displayed
     *
     * @param content The EngageDisplayedContent object
     */
    fun notifyContentDisplayed(content: EngageApp.EngageDisplayedContent)
}
