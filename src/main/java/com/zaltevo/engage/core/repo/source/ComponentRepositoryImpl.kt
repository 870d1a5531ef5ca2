/*
 * Reports which optional components are present by reading a ComponentHolder injected through
 * Koin. The Firebase component is loaded on demand. Both isFirebaseEnabled and
 * getFirebaseComponent call loadFirebaseComponent when the holder has none, so even a presence
 * query can trigger loading. The contact and overlay components are only read as they stand.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.ComponentHolder
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Single
internal class ComponentRepositoryImpl : ComponentRegistry, KoinComponent {
    /**
     * Resolved lazily from Koin on first access, not at construction.
     */
    private val holder: ComponentHolder by inject()

    override val isFirebaseEnabled: Boolean
        get() {
            holder.apply {
                when {
                    firebaseComponent == null ->
                        loadFirebaseComponent()
                }
            }
            // Still false if loading left the component null.
            return holder.firebaseComponent != null
        }

    override fun getContactComponent(): IContactComponent? = holder.contactComponent

    override val isOverlayEnabled: Boolean
        get() {
            return holder.overlayComponent != null
        }

    override fun getFirebaseComponent(): IFirebaseComponent? =
        holder.apply {
            if (firebaseComponent == null) {
                loadFirebaseComponent()
            }
        }.firebaseComponent

    override val isContactEnabled: Boolean
        get() {
            return holder.contactComponent != null
        }

    override fun getOverlayComponent(): IOverlayComponent? = holder.overlayComponent
}
