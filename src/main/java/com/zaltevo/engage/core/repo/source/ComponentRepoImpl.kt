/*
 * Reports which optional SDK components are configured by reading EngageBuilder.core on every
 * call. The answers follow that object's current fields rather than a value captured when this
 * class was built.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.EngageBuilder
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.domain.repo.IComponentRepo

/**
 * Represents the repository implementation for configured SDK components.
 */
internal class ComponentRepoImpl : IComponentRepo {
    /**
     * A has check and its matching get read the same field, so the two agree only if that field is
     * not changed between the calls.
     */
    override fun hasContactComp() = EngageBuilder.core.contactComponent != null

    override fun hasOverlayComp() = EngageBuilder.core.overlayComponent != null

    override fun hasFirebaseComp() = EngageBuilder.core.firebaseComponent != null

    override fun getOverlayComp(): IOverlayComponent? {
        return EngageBuilder.core.overlayComponent
    }

    override fun getContactComp(): IContactComponent? {
        return EngageBuilder.core.contactComponent
    }

    override fun getFirebaseComp(): IFirebaseComponent? {
        return EngageBuilder.core.firebaseComponent
    }
}
