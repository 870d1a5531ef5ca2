/*
 * Discovers optional modules by fully qualified class name at construction and instantiates those
 * present on the classpath. Any failure leaves the matching property null and only logs. The
 * overlay and firebase components receive the analytics manager from ServiceLocator. When both
 * firebase variants are present, construction fails with EngageInitException. The challenge
 * selector class is only checked for existence, never instantiated.
 */
package com.zaltevo.engage.core

import com.zaltevo.engage.core.component.IChallengeSelectorComponent
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.ICoreComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.exception.EngageInitException
import com.zaltevo.engage.core.util.log.L

internal class EngageCore : ICoreComponent, IChallengeSelectorComponent {
    override var overlayComponent: IOverlayComponent? = null
        private set
    override var contactComponent: IContactComponent? = null
        private set
    override var firebaseComponent: IFirebaseComponent? = null
        private set
    /**
     * Looked up in ServiceLocator on every access, not cached.
     */
    override val analyticsManager: IAnalyticsManager
        get() = ServiceLocator.analytics
    private var isChallengeSelectorImported: Boolean = false

    /**
     * Must stay after the declaration of isChallengeSelectorImported. Kotlin runs initializers in
     * order, so that declaration's false would otherwise overwrite the result.
     */
    init {
        loadOptionalModules()
    }

    override fun isChallengeSelectorEnabled(): Boolean {
        return isChallengeSelectorImported
    }

    private fun loadOptionalModules() {
        // Catching Exception treats a missing class, a failed cast and a failed instantiation
        // alike. Class.newInstance needs a public no-arg constructor.
        try {
            val module = Class.forName("com.zaltevo.engage.overlay.OverlayComponent")
            overlayComponent = module.newInstance() as IOverlayComponent
            overlayComponent?.setAnalytics(analyticsManager)
            L.i("Overlay component found")
        } catch (ex: Exception) {
            L.v("Overlay component not found")
        }

        try {
            val module = Class.forName("com.zaltevo.engage.contacts.ContactsComponent")
            contactComponent = module.newInstance() as IContactComponent
            L.i("Contacts component found")
        } catch (ex: Exception) {
            L.v("Contacts component not found")
        }

        try {
            val module = Class.forName("com.zaltevo.engage.firebase.FirebaseComponent")
            // The constructor may not be public, so make it accessible before instantiating
            val firebaseConstructor = module.getDeclaredConstructor()
            // getDeclaredConstructor finds the no-arg constructor whatever its visibility, and
            // this lets it be invoked.
            firebaseConstructor.isAccessible = true
            firebaseComponent = firebaseConstructor.newInstance() as IFirebaseComponent
            firebaseComponent?.setAnalytics(analyticsManager)
            L.i("Firebase component found")
        } catch (ex: Exception) {
            L.v("Firebase component not found")
        }

        try {
            val module = Class.forName("com.zaltevo.engage.firebase.legacy.FirebaseComponent")
            // The constructor may not be public, so make it accessible before instantiating
            val firebaseConstructor = module.getDeclaredConstructor()
            firebaseConstructor.isAccessible = true
            L.i("Firebase legacy component found")
            // Checked before instantiation, so with both modules present the legacy instance is
            // never created.
            if (firebaseComponent != null) {
                throw EngageInitException(
                    "There are two firebase component used in the project. " +
                        "Remove either engage-firebase or engage-firebase-legacy to continue."
                )
            }
            firebaseComponent = firebaseConstructor.newInstance() as IFirebaseComponent
        } catch (ex: Exception) {
            L.v("Firebase legacy component not found")
            // The catch logs "not found" even for the duplicate case, then rethrows so that case
            // aborts construction.
            if (ex is EngageInitException) throw ex
        }

        // Only ClassNotFoundException maps to false; Errors raised while loading or initializing
        // the class propagate.
        isChallengeSelectorImported = try {
            Class.forName("com.zaltevo.engage.tmobile.EngageChallengeSelector")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
