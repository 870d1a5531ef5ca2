/*
 * Reports which optional components are present and hands them out. Each getter returns a nullable
 * value, so callers either check the matching has-method or handle null.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent

interface IComponentRepo {
    fun hasFirebaseComp(): Boolean

    fun getFirebaseComp(): IFirebaseComponent?

    fun hasContactComp(): Boolean

    fun getContactComp(): IContactComponent?

    fun hasOverlayComp(): Boolean

    fun getOverlayComp(): IOverlayComponent?
}
