/*
 * Singleton entry point that sets up FoRemote, adds the generic lookup API to it, and then hands
 * out that lookup service along with FoRemote's registration service. initialize passes the app
 * and config to FoRemote first and only then registers the lookup API. getLookupService builds its
 * implementation on the first call and caches it.
 */
package com.zaltevo.engage.android.lookup.remote_generic

import android.app.Application
import com.zaltevo.engage.android.lookup.remote.FoRemote
import com.zaltevo.engage.android.lookup.remote.RemoteConfig
import com.zaltevo.engage.android.lookup.remote.services.FoRegistrationService
import com.zaltevo.engage.android.lookup.remote_generic.definitions.FoGenericLookupService
import com.zaltevo.engage.android.lookup.remote_generic.services_impl.FoGenericLookupServiceImpl

object FoRemoteGeneric : IFoRemoteGeneric {

    /**
     * Stays null until the first call to getLookupService.
     */
    private var lookupServiceImpl: FoGenericLookupService? = null

    override fun initialize(app: Application, config: RemoteConfig) {
        FoRemote.initialize(app, config)
        // The collector maps the FoGenericLookupService interface to URL_LOOKUP as its base
        // address.
        FoRemote.registerService(object : FoRemote.ServiceRegistry {
            override fun collectService(collector: FoRemote.ServiceCollection) {
                collector.addService(
                    FoGenericLookupService::class.java,
                    Constants.URL_LOOKUP
                )
            }
        })
    }

    override fun getLookupService(): FoGenericLookupService {
        if (lookupServiceImpl == null) {
            lookupServiceImpl = FoGenericLookupServiceImpl()
        }
        return lookupServiceImpl!!
    }

    override fun getRegistrationService(): FoRegistrationService =
        FoRemote.getRegistrationService()
}
