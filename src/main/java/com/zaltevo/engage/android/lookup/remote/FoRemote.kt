package com.zaltevo.engage.android.lookup.remote

import android.app.Application
import com.zaltevo.engage.android.lookup.remote.definitions.FoLicenseApi
import com.zaltevo.engage.android.lookup.remote.definitions.FoRegistrationApi
import com.zaltevo.engage.android.lookup.remote.services.FoRegistrationService
import com.zaltevo.engage.android.lookup.remote.services_impl.RegistrationServiceImpl

/**
 * Process-wide singleton. Call initialize before getService or registerService, or they throw
 * FoRemoteServiceNotInitialized.
 */
object FoRemote: IFoRemote {

    private var remoteService: FoRemoteService? = null
    private var registrationServiceImpl: FoRegistrationService? = null

    /**
     * Fun to pass information needed by the Remote API. To be called before initializing the Api
     *
     * @param app Application
     * @param config the config object from the [RemoteConfig.RemoteConfigBuilder]
     */
    override fun initialize(app: Application, config: RemoteConfig) {
        // Each call replaces remoteService with a new one, so services registered through the
        // previous instance can no longer be looked up.
        remoteService = object : FoRemoteService(config) {}
        registerService(object : FoRemote.ServiceRegistry {
            override fun collectService(collector: FoRemote.ServiceCollection) {
                // Each API gets its own base URL, while both share the config's Gson and
                // OkHttpClient.
                collector.addService(FoLicenseApi::class.java, config.licenseUrl)
                collector.addService(FoRegistrationApi::class.java, config.registrationUrl)
            }
        })
    }

    /**
     * Interface used for the Collection and registration of SDK's Remote services
     *
     */
    interface ServiceCollection {
        fun <T> addService(
            service: Class<T>,
            url: String
        )
    }

    /**
     * Interface used for the Collection and registration of SDK's Remote services
     *
     */
    interface ServiceRegistry {
        fun collectService(collector: ServiceCollection)
    }

    /**
     * Function used to register services to the [FoRemoteService]
     *
     * @param serviceRegistry registry that collects the services to register
     */
    fun registerService(serviceRegistry: ServiceRegistry) {
        serviceRegistry.collectService(object : ServiceCollection {
            // This runs when the collector is created, before collectService can call addService,
            // so an uninitialized FoRemote fails before any service is added.
            init {
                checkIfInitialized()
            }

            override fun <T> addService(service: Class<T>, url: String) {
                // The init check guarantees remoteService is set here.
                remoteService!!.createService(service, url)
            }
        })
    }

    /**
     * Function used to access a registered service
     *
     * @param serviceClass object class of the service we want to access
     * */
    fun <T> getService(serviceClass: Class<T>): T {
        checkIfInitialized()
        return remoteService!!.getService(serviceClass)
    }

    /**
     * Created lazily and not gated on initialize.
     */
    override fun getRegistrationService(): FoRegistrationService {
        if (registrationServiceImpl == null) {
            registrationServiceImpl = RegistrationServiceImpl()
        }
        return registrationServiceImpl!!
    }

    private fun checkIfInitialized() {
        remoteService ?: throw FoRemoteException.FoRemoteServiceNotInitialized
    }
}
