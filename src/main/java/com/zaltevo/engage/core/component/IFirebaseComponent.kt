package com.zaltevo.engage.core.component

import android.content.Context
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

/**
 * The Firebase module (com.zaltevo.engage.firebase.FirebaseComponent), loaded by reflection.
 */
interface IFirebaseComponent {
    val token: String?

    fun setAnalytics(analyticsManager: IAnalyticsManager)

    // The module sets itself up when it is constructed; nothing more is needed by default.
    fun initialize(context: Context) {}
}
