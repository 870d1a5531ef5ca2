/*
 * Registers the Koin singletons that are built by constructor reference. For each singleOf line,
 * Koin creates the class by resolving every constructor parameter with get(), and bind or binds
 * adds interface types that return that same instance. Definitions are created on first request,
 * not when the module loads, so a constructor dependency missing from every loaded module only
 * shows up then, as a resolution failure. Classes without a bind can only be requested by their
 * own class, as serviceModule in AppModules does with EngageAppParams.
 */
package com.zaltevo.engage.core.di

import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.Engage
import com.zaltevo.engage.core.EngageApi
import com.zaltevo.engage.core.EngageContentNotifier
import com.zaltevo.engage.core.EngageListeners
import com.zaltevo.engage.core.EngageManager
import com.zaltevo.engage.core.EngageService
import com.zaltevo.engage.core.component.ComponentHost
import com.zaltevo.engage.core.component.ComponentProvider
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.data.source.EngageContentDataSource
import com.zaltevo.engage.core.data.source.TokenMetadataStore
import com.zaltevo.engage.core.domain.repo.CommandRepository
import com.zaltevo.engage.core.domain.repo.ComponentRegistry as ComponentRegistryRepo
import com.zaltevo.engage.core.domain.repo.ContactRepository
import com.zaltevo.engage.core.domain.repo.ContentRepository
import com.zaltevo.engage.core.domain.repo.TelemetryRepository
import com.zaltevo.engage.core.domain.usecase.CheckPermissionUseCase
import com.zaltevo.engage.core.domain.usecase.CleanContentUseCase
import com.zaltevo.engage.core.domain.usecase.CleanDispatchUseCase
import com.zaltevo.engage.core.domain.usecase.CleanPushUseCase
import com.zaltevo.engage.core.domain.usecase.ContentPushUseCase
import com.zaltevo.engage.core.domain.usecase.EngageConfigUseCase
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.ManualCleanUseCase
import com.zaltevo.engage.core.domain.usecase.ParsePushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionMaskUseCase
import com.zaltevo.engage.core.domain.usecase.PushOwnerCheckUseCase
import com.zaltevo.engage.core.domain.usecase.RegistrationStatusUseCase
import com.zaltevo.engage.core.domain.usecase.ReinstallRepopulateUseCase
import com.zaltevo.engage.core.domain.usecase.RestrictedStartupUseCase
import com.zaltevo.engage.core.domain.usecase.SaveContentUseCase
import com.zaltevo.engage.core.network.undeliveredcontent.UndeliveredContentRepository
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.repo.TokenStore
import com.zaltevo.engage.core.repo.UndeliveredContentNetwork
import com.zaltevo.engage.core.repo.source.CommandRepositoryImpl
import com.zaltevo.engage.core.repo.source.ComponentRepositoryImpl
import com.zaltevo.engage.core.repo.source.ContentRepositoryImpl
import com.zaltevo.engage.core.repo.source.EventRepositoryImpl
import com.zaltevo.engage.core.repo.source.TelemetryRepositoryImpl
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.service.firebase.RemoteTelemetryConfig
import com.zaltevo.engage.core.service.firebase.manager.FirebaseInitializer
import com.zaltevo.engage.core.service.firebase.manager.RemoteConfigManager
import com.zaltevo.engage.core.service.task.WorkTaskScheduler
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The module koin-annotations would generate from the @Single classes (its KSP processor does not
 * run in this build): each class is bound to the interfaces it implements. The challenge
 * controllers (ChallengeQueue, ImmediateChallenge) come from ChallengeProviderDefinition.
 */
val annotatedModule = module {
    // One registry instance answers requests for both ComponentHost and ComponentProvider, so
    // whatever it holds is shared by users of either interface.
    singleOf(::ComponentRegistry) binds arrayOf(ComponentHost::class, ComponentProvider::class)
    singleOf(::EngageContentNotifier) bind EngageListeners::class
    // EngageAppParams can be resolved through these two interfaces and by its own class; the
    // EngageConfig factory in AppModules asks for the class and gets this same instance.
    singleOf(::EngageAppParams) binds arrayOf(IEngageConfig::class, EngageConfigProvider::class)
    singleOf(::UndeliveredContentRepository) bind UndeliveredContentNetwork::class
    singleOf(::EngageManager) bind EngageService::class
    singleOf(::EventRepositoryImpl) bind ContactRepository::class
    singleOf(::TelemetryRepositoryImpl) bind TelemetryRepository::class
    singleOf(::CommandRepositoryImpl) bind CommandRepository::class
    singleOf(::ContentRepositoryImpl) bind ContentRepository::class
    // The domain ComponentRegistry is imported under an alias because the core ComponentRegistry
    // on the first definition has the same simple name; this binding is to the domain interface.
    singleOf(::ComponentRepositoryImpl) bind ComponentRegistryRepo::class
    singleOf(::TokenMetadataStore) bind TokenStore::class
    singleOf(::EngageContentDataSource) bind EngageStorage::class
    // The remote config classes on this and the next three lines have no bind, so consumers must
    // request these concrete types.
    singleOf(::RemoteConfigWorkScheduler)
    singleOf(::RemoteTelemetryConfig)
    singleOf(::RemoteConfigManager)
    singleOf(::FirebaseInitializer)
    singleOf(::WorkTaskScheduler) bind ServiceLifecycle::class
    // get<EngageApi>() returns this Engage singleton.
    singleOf(::Engage) bind EngageApi::class
    // The use cases below are also registered by concrete class only; each is one instance shared
    // by every consumer, so any state a use case keeps lives as long as the Koin context.
    singleOf(::EngageConfigUseCase)
    singleOf(::ParsePushMessageUseCase)
    singleOf(::RegistrationStatusUseCase)
    singleOf(::CleanPushUseCase)
    singleOf(::CleanContentUseCase)
    singleOf(::ManualCleanUseCase)
    singleOf(::SaveContentUseCase)
    singleOf(::PushOwnerCheckUseCase)
    singleOf(::ReinstallRepopulateUseCase)
    singleOf(::CleanDispatchUseCase)
    singleOf(::PermissionMaskUseCase)
    singleOf(::CheckPermissionUseCase)
    singleOf(::IsRegisteredUseCase)
    singleOf(::RestrictedStartupUseCase)
    // To add a use case, add a singleOf line here and make sure each of its constructor parameters
    // can be resolved from a loaded module.
    singleOf(::ContentPushUseCase)
}
