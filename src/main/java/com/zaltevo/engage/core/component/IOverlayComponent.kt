/*
 * Contract the core uses to drive the overlay module. It receives the analytics manager and shows
 * content for a call, given its id and formatted number. It is told when to hide an action, when
 * the call finishes and when to dismiss the overlay.
 */
package com.zaltevo.engage.core.component

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

/**
 * The caller-ID overlay module (com.zaltevo.engage.overlay.OverlayComponent), loaded by
 * reflection when present.
 */
interface IOverlayComponent {
    fun setAnalytics(analyticsManager: IAnalyticsManager)

    fun showOverlay(
        context: Context,
        content: EngageContent,
        locked: Boolean,
        callId: String,
        formattedNumber: String,
        isMulticall: Boolean
    )

    fun hideAction()

    fun onCallFinished(context: Context)

    fun dismissOverlay(context: Context)
}
