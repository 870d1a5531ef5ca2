/*
 * Wraps objects owned by ServiceLocator into Koin definitions and adds a few that Koin builds
 * itself, split into data, service and domain modules. Koin runs a single's lambda only on first
 * resolution, so each ServiceLocator getter is called then, not when the module is declared; the
 * locator must be usable before the first get. coreModule includes only domainModule plus the
 * challenge definitions, so dataModule and serviceModule have to be loaded on their own.
 */
package com.zaltevo.engage.core.di

import com.zaltevo.engage.core.challenge.ChallengeUiController
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.config.EngageConfig
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.EngageContentRepository
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.repo.OrphanContactRepository
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.domain.repo.PushMessageRepository
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.domain.repo.TokenRepository
import com.zaltevo.engage.core.domain.usecase.ChallengeCompleteUseCase
import com.zaltevo.engage.core.domain.usecase.ChangeNumberUseCase
import com.zaltevo.engage.core.domain.usecase.CheckRegistrationUseCase
import com.zaltevo.engage.core.domain.usecase.PushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.UnregisterUseCase
import com.zaltevo.engage.core.domain.usecase.UploadEventsUseCase
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.repo.CleanupNetwork
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.repo.source.ContentPushRepoImpl
import com.zaltevo.engage.core.repo.source.ContentSaveRepoImpl
import com.zaltevo.engage.core.repo.source.PermissionRepoImpl
import com.zaltevo.engage.core.repo.source.RebuildContentRepoImpl
import com.zaltevo.engage.core.repo.source.RetryContentDownloadRepoImpl
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.network.source.ChallengeNetworkImpl
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.Preferences
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The definitions Koin needs beside the @Single classes of [annotatedModule]. Classes that the
 * ServiceLocator also builds are taken from it, so both lines share one instance.
 */
object AppModules {
    val dataModule = module {
        single { Preferences() } bind PreferencesStore::class
        single<PermissionChecker> { PermissionRepoImpl() }
        single<TokenRepository> { ContentPushRepoImpl(ServiceLocator.getPushNetworkRepo()) }
        single<ChallengeNetwork> { ChallengeNetworkImpl() }
        // The cast runs at first resolution and throws ClassCastException if the push network
        // object does not implement CleanupNetwork; the ConfigRepository definition below casts
        // the token repository the same way.
        single<CleanupNetwork> { ServiceLocator.getPushNetworkRepo() as CleanupNetwork }
        // The definition's own type is whatever getRegistrationStatusRepo() returns; binds makes
        // the same object answer for RegistrationRepository and IRegistrationStatusRepo.
        single { ServiceLocator.getRegistrationStatusRepo() } binds
            arrayOf(RegistrationRepository::class, IRegistrationStatusRepo::class)
        single<ConfigRepository> { ServiceLocator.getTokenRepo() as ConfigRepository }
        // These three repositories each get the database from the locator when they are first
        // resolved.
        single<PushMessageRepository> { RetryContentDownloadRepoImpl(ServiceLocator.getDatabase()) }
        single<EngageContentRepository> { ContentSaveRepoImpl(ServiceLocator.getDatabase()) }
        single<OrphanContactRepository> { RebuildContentRepoImpl(ServiceLocator.getDatabase()) }
    }

    val serviceModule = module {
        single<IAnalyticsManager> { ServiceLocator.getAnalytics() }
        single { EngageUtils(get(), get()) }
        // The loaded configuration; it is loaded here when nothing has loaded it yet.
        factory<EngageConfig> {
            get<EngageAppParams>().run { getEngageConfig() ?: initializeLocalConfig(get()) }
        }
    }

    val domainModule = module {
        single<TokenRefreshUseCase> { ServiceLocator.getTokenRefreshUseCase() }
        single<UnregisterUseCase> { ServiceLocator.getUnregisterUseCase() }
        single<ChangeNumberUseCase> { ServiceLocator.getChangeNumberUseCase() }
        single<CheckRegistrationUseCase> { ServiceLocator.getCommandsUseCase() }
        single<UploadEventsUseCase> { ServiceLocator.getSendSavedEventsUseCase() }
        single { ChallengeCompleteUseCase(get<ChallengeUiController>()) }
        // get() resolves the ChallengeCompleteUseCase single defined just above, so push handling
        // shares that one instance.
        single { PushMessageUseCase(get()) }
    }

    val coreModule = module {
        includes(domainModule)
        ChallengeFactoryDefinition()
        ChallengeProviderDefinition()
    }
}
