/*
 * Exposes optional contact, Firebase and overlay sub-components, which may be null, plus a
 * required analytics manager.
 */
package com.zaltevo.engage.core.component

import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

interface ICoreComponent {
    val contactComponent: IContactComponent?
    val firebaseComponent: IFirebaseComponent?
    val overlayComponent: IOverlayComponent?
    val analyticsManager: IAnalyticsManager
}
