package com.zaltevo.engage.core.di

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.util.EngageUtils
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.error.InstanceCreationException

/**
 * Constructing this starts or reloads Koin, then runs the SDK's startup work (EngageInitializer).
 * It holds no state of its own.
 */
class KoinStarter(context: Context) : KoinComponent {
    init {
        startKoin(context)
        // A restricted SDK (its configuration can't be loaded) starts only what needs none.
        EngageInitializer(skipSetup = get<EngageUtils>().isRestricted)
    }

    companion object {
        /**
         * Loads the config again, with the stored debug overrides, and drops the challenge
         * definitions, so the next registration builds its challenge from that config.
         */
        @JvmStatic
        fun reloadConfig(context: Context) {
            GlobalContext.get().get<EngageAppParams>().initializeLocalConfig(context)
            unloadKoinModules(AppModules.coreModule)
            loadKoinModules(AppModules.coreModule)
        }

        @JvmStatic
        fun startKoin(context: Context) {
            try {
                // The same list is used for unload and load, so a reload replaces exactly these
                // modules.
                val modules = listOf(
                    annotatedModule,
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
                        annotatedModule,
                        AppModules.domainModule,
                        AppModules.dataModule
                    )
                }
            }
        }
    }
}
