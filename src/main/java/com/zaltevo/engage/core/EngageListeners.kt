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
     * Returns if Engage is ready.
     * @return True if Engage is ready, false otherwise.
     */
    fun isReady(): Boolean

    /**
     *
     * @return Returns true if Engage is enabled.
     *
     */
    fun isEnabled(): Boolean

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
