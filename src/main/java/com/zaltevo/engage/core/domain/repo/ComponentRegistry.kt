package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent

/**
 * Each component is non-null whatever its flag, so only the is*Enabled flag says whether it is
 * enabled.
 */
interface ComponentRegistry {
    val isContactEnabled: Boolean
    val contactComponent: IContactComponent
    val isFirebaseEnabled: Boolean
    val firebaseComponent: IFirebaseComponent
    val isOverlayEnabled: Boolean
    val overlayComponent: IOverlayComponent
}
