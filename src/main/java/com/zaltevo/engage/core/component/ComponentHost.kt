package com.zaltevo.engage.core.component

import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

/**
 * Loads the optional components and hands them the analytics manager.
 */
interface ComponentHost : ComponentProvider {
    val analyticsManager: IAnalyticsManager

    fun loadFirebaseComponent()
}
