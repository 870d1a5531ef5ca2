/*
 * Finds optional Engage components at runtime by class name and exposes each one, or null, through
 * ComponentHost and ComponentProvider. Loading runs once from the constructor, in this order:
 * overlay, contacts, Firebase. The overlay and Firebase components are then given the analytics
 * manager, which is looked up from Koin on every access. A missing or unloadable component is
 * logged at verbose level and does not stop the others from loading.
 */
package com.zaltevo.engage.core

import com.zaltevo.engage.core.component.ComponentHost
import com.zaltevo.engage.core.component.ComponentProvider
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Component registry that loads the optional Engage components by reflection.
 */
@Single
internal class ComponentRegistry :
    ComponentHost,
    ComponentProvider,
    KoinComponent {
    /**
     * Each component property stays null when its class is absent or cannot be created, and only
     * this class can assign it.
     */
    override var overlayComponent: IOverlayComponent? = null
        private set
    override var contactComponent: IContactComponent? = null
        private set
    override var firebaseComponent: IFirebaseComponent? = null
        private set

    init {
        loadComponents()
    }

    override val analyticsManager: IAnalyticsManager
        get() = get()

    /**
     * A non-public no-argument constructor still works here because the constructor is made
     * accessible; on any exception, including a failed cast, firebaseComponent keeps its previous
     * value.
     */
    override fun loadFirebaseComponent() {
        try {
            firebaseComponent = Class
                .forName("com.zaltevo.engage.firebase.FirebaseComponent")
                .getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance() as IFirebaseComponent
            firebaseComponent?.setAnalytics(analyticsManager)
            L.i("Firebase component found")
        } catch (e: Exception) {
            L.v("Firebase component not found")
        }
    }

    private fun loadComponents() {
        try {
            // Class.newInstance needs an accessible no-argument constructor.
            overlayComponent = Class
                .forName("com.zaltevo.engage.overlay.OverlayComponent")
                .newInstance() as IOverlayComponent
            overlayComponent?.setAnalytics(analyticsManager)
            L.i("Overlay component found")
        } catch (e: Exception) {
            L.v("Overlay component not found")
        }

        try {
            // Unlike the overlay and Firebase components, the contacts component is not given the
            // analytics manager.
            contactComponent = Class
                .forName("com.zaltevo.engage.contacts.ContactsComponent")
                .newInstance() as IContactComponent
            L.i("Contacts component found")
        } catch (e: Exception) {
            L.v("Contacts component not found")
        }

        loadFirebaseComponent()

        try {
            // Class.forName loads and initializes this class, and the returned Class is not kept;
            // only ClassNotFoundException is caught.
            Class.forName("com.zaltevo.engage.tmobile.EngageChallengeSelector")
        } catch (e: ClassNotFoundException) {
            // not found, nothing to do
        }
    }
}
