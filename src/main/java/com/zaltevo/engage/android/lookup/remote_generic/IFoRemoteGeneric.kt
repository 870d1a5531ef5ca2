/*
 * Extends the IFoRemote contract with access to the generic lookup service, and FoRemoteGeneric
 * implements it.
 */
package com.zaltevo.engage.android.lookup.remote_generic

import com.zaltevo.engage.android.lookup.remote.IFoRemote
import com.zaltevo.engage.android.lookup.remote_generic.definitions.FoGenericLookupService

interface IFoRemoteGeneric : IFoRemote {
    fun getLookupService(): FoGenericLookupService
}
