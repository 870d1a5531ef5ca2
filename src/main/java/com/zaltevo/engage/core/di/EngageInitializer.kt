/*
 * Runs the SDK's startup sequence inside its constructor and resolves every dependency from Koin,
 * so Koin must already be started with a Context bound. The order is: local config, then the
 * Firebase managers, the component registry, the content data source and database, and config
 * overrides. After that, unless remote config reports the SDK disabled, it schedules periodic work
 * and launches background cleanup, token refresh and, when needed, contact repopulation. Several
 * steps only resolve a singleton and discard it, which relies on its construction doing the work.
 */
package com.zaltevo.engage.core.di

import android.content.Context
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.EngageConfigOverrideUtil
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.DatabaseImpl
import com.zaltevo.engage.core.data.source.EngageContentDataSource
import com.zaltevo.engage.core.domain.model.ConnectionCategory
import com.zaltevo.engage.core.domain.usecase.CheckPermissionUseCase
import com.zaltevo.engage.core.domain.usecase.CleanContentUseCase
import com.zaltevo.engage.core.domain.usecase.ReinstallRepopulateUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.service.firebase.manager.FirebaseInitializer
import com.zaltevo.engage.core.service.firebase.manager.RemoteConfigManager
import com.zaltevo.engage.core.util.Preferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * With skipSetup true, Firebase managers, the core component and the data source still start.
 * Local config, the remote-disabled check, the periodic work and dependent services are all
 * skipped.
 */
class EngageInitializer(skipSetup: Boolean = false) : KoinComponent {
    /**
     * Injected lazily, so EngageAppParams is first created inside ensureLocalConfig, and never by
     * the init block when skipSetup is true.
     */
    private val appParams: Lazy<EngageAppParams> = inject()

    constructor() : this(false)

    init {
        val context = get<Context>()

        if (!skipSetup) ensureLocalConfig()
        startFirebaseManagers()
        startCoreComponent()
        initializeApplicationContext(context)
        EngageConfigOverrideUtil.init(context)
        if (!skipSetup) {
            val remoteConfigScheduler: RemoteConfigWorkScheduler = get()
            // When remote config reports disabled, neither the periodic work nor the dependent
            // services start.
            if (!remoteConfigScheduler.checkRemotelyDisabled()) {
                schedulePeriodicWork(context)
                startDependentServices(context)
            }
        }
    }

    /**
     * Loads local config only when none is present, so running the initializer again keeps an
     * already loaded config.
     */
    private fun ensureLocalConfig() {
        if (appParams.value.getEngageConfig() == null) {
            appParams.value.initializeLocalConfig(get<Context>())
        }
    }

    companion object {
        @JvmStatic
        fun initializeApplicationContext(context: Context) {
            if (EngageContentDataSource.instance == null) {
                EngageContentDataSource.instance = EngageContentDataSource(context.applicationContext)
            }

            // Fails fast with IllegalStateException if the instance is still null at this point.
            checkNotNull(EngageContentDataSource.instance)
            DatabaseImpl.createDatabase(context.applicationContext)
        }
    }

    private fun startCoreComponent() {
        // The registry is resolved only so that Koin constructs it; the returned instance is
        // discarded.
        get<ComponentRegistry>()
    }

    /**
     * Both executeAsync calls are started before the permission check, so the check does not wait
     * for cleanup or token refresh. Repopulation requires two things: the database is not marked
     * as built, and contact permission is granted. For example, with getIsBuilt false and
     * permission denied, nothing is repopulated.
     */
    private fun startDependentServices(context: Context) {
        // start needed services!
        get<CleanContentUseCase>().executeAsync(
            null,
            params = CleanContentUseCase.CleanContentParams(
                context = context,
                null,
                cleanReason = CleanReason.TTL
            )
        )
        // Token refresh is queued with the same context; the null arguments are passed through as
        // given.
        get<TokenRefreshUseCase>().executeAsync(
            null,
            params = TokenRefreshUseCase.CleanContactsParams(
                context = context,
                null,
                false
            )
        )

        // The permission use case runs only while the database is not yet marked as rebuilt,
        // because && short-circuits.
        if (!get<Preferences>().getIsBuilt(context) &&
            get<CheckPermissionUseCase>().execute(
                params = CheckPermissionUseCase.PermissionParams(
                    context = context,
                    perm = ConnectionCategory.CONTACT
                )
            )
        ) {
            // Repopulation receives the application context directly as its params.
            get<ReinstallRepopulateUseCase>().executeAsync(
                null,
                params = context.applicationContext
            )
        }
    }

    private fun startFirebaseManagers() {
        // As with the component registry, these managers are resolved only so that Koin constructs
        // them.
        get<FirebaseInitializer>()
        get<RemoteConfigManager>()
    }

    private fun schedulePeriodicWork(context: Context) {
        // Delegates scheduling entirely to ServiceLifecycle.
        get<ServiceLifecycle>().schedulePeriodicWork(context)
    }
}
