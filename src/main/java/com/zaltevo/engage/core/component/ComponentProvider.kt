package com.zaltevo.engage.core.component

/**
 * The optional components found at start; each is null when its module is absent.
 */
interface ComponentProvider {
    val overlayComponent: IOverlayComponent?
    val contactComponent: IContactComponent?
    val firebaseComponent: IFirebaseComponent?
}
