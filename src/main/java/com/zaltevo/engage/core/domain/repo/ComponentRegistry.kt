package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent

/**
 * A component getter returns null when that component is not loaded.
 */
interface ComponentRegistry {
    val isFirebaseEnabled: Boolean
    fun getContactComponent(): IContactComponent?
    val isOverlayEnabled: Boolean
    fun getFirebaseComponent(): IFirebaseComponent?
    val isContactEnabled: Boolean
    fun getOverlayComponent(): IOverlayComponent?
}
