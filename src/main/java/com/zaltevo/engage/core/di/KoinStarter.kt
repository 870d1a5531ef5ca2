package com.zaltevo.engage.core.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.error.InstanceCreationException

/**
 * Constructing this only starts or reloads Koin. It holds no state of its own.
 */
class KoinStarter(context: Context) : KoinComponent {
    init {
        startKoin(context)
    }

    companion object {
        @JvmStatic
        fun startKoin(context: Context) {
            try {
                // The same list is used for unload and load, so a reload replaces exactly these
                // modules.
                val modules = listOf(
                    org.koin.ksp.generated.a.a_4,
                    AppModules.dataModule,
                    AppModules.serviceModule,
                    AppModules.coreModule
                )

                // Calling startKoin while a global context exists throws, so a running container
                // is reused instead.
                if (GlobalContext.getOrNull() != null) {
                    // Koin is already running: reload the modules on it
                    unloadKoinModules(modules)
                    loadKoinModules(modules)
                    // The application context is used so Koin never keeps an Activity alive.
                    GlobalContext.getKoinApplicationOrNull()?.androidContext(context.applicationContext)
                    GlobalContext.getKoinApplicationOrNull()?.androidLogger()
                } else {
                    startKoin {
                        androidContext(context.applicationContext)
                        androidLogger()
                        modules(modules)
                    }
                }
            } catch (ex: InstanceCreationException) {
                // Only InstanceCreationException leads here. The fallback drops serviceModule and
                // coreModule and adds domainModule.
                stopKoin()
                // Restart Koin with the fallback module set
                startKoin {
                    androidContext(context.applicationContext)
                    androidLogger()
                    modules(
                        org.koin.ksp.generated.a.a_4,
                        AppModules.domainModule,
                        AppModules.dataModule
                    )
                }
            }
        }
    }
}
