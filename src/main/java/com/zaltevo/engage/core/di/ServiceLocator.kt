/*
 * Builds the engage core's use cases, repositories and network sources by hand, with each get
 * function calling the other getters for its dependencies, so one call can assemble a whole graph
 * of objects. A cached object keeps the dependencies it received when it was first built, even
 * where those getters hand out new objects on later calls. Any getter that reaches getEngageConfig
 * or getContentPushUseCase, directly or through another getter, needs Koin to be started first.
 * The properties at the end reach the same getters by property name.
 */
package com.zaltevo.engage.core.di

import android.content.Context

import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.IChallenge
import com.zaltevo.engage.core.challenge.IRegistrationManager
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.data.source.DatabaseImpl
import com.zaltevo.engage.core.data.source.TokenLocalImpl
import com.zaltevo.engage.core.domain.repo.ICommandsRepo
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IContentCleanRepo
import com.zaltevo.engage.core.domain.repo.IContentPushRepo
import com.zaltevo.engage.core.domain.repo.IContentSaveRepo
import com.zaltevo.engage.core.domain.repo.IPermissionRepo
import com.zaltevo.engage.core.domain.repo.IRebuildContentRepo
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.repo.IRetryContentDownloadRepo
import com.zaltevo.engage.core.domain.repo.ISendSavedEventsRepo
import com.zaltevo.engage.core.domain.repo.ITokenRepo
import com.zaltevo.engage.core.domain.repo.IUndeliveredContentRepo
import com.zaltevo.engage.core.domain.usecase.ChallengeCompleteUseCase
import com.zaltevo.engage.core.domain.usecase.ChangeNumberUseCase
import com.zaltevo.engage.core.domain.usecase.CheckAndProcessCommandsUseCase
import com.zaltevo.engage.core.domain.usecase.ContentCleanUseCase
import com.zaltevo.engage.core.domain.usecase.ContentPushUseCase
import com.zaltevo.engage.core.domain.usecase.ContentSaveUseCase
import com.zaltevo.engage.core.domain.usecase.IsEngageMessageUseCase
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.LocalConfigUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionDetailUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionUseCase
import com.zaltevo.engage.core.domain.usecase.PushMessageActionUseCase
import com.zaltevo.engage.core.domain.usecase.PushMessageUseCase
import com.zaltevo.engage.core.domain.usecase.RebuildFromContactsUseCase
import com.zaltevo.engage.core.domain.usecase.SendSavedEventsUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.UndeliveredContentUseCase
import com.zaltevo.engage.core.domain.usecase.UnregisterUseCase
import com.zaltevo.engage.core.domain.usecase.UploadImmediateTelemetryEventsUseCase
import com.zaltevo.engage.core.repo.IAnalyticsNetwork
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.ICommandsNetwork
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.repo.IPushNetwork
import com.zaltevo.engage.core.repo.IRegistrationStatusNetwork
import com.zaltevo.engage.core.repo.ITaskScheduler
import com.zaltevo.engage.core.repo.ITokenLocal
import com.zaltevo.engage.core.repo.ITokenNetwork
import com.zaltevo.engage.core.repo.IUndeliveredContentNetwork
import com.zaltevo.engage.core.repo.source.CommandsRepoImpl
import com.zaltevo.engage.core.repo.source.ComponentRepoImpl
import com.zaltevo.engage.core.repo.source.ContentCleanRepoImpl
import com.zaltevo.engage.core.repo.source.ContentPushRepoImpl
import com.zaltevo.engage.core.repo.source.ContentSaveRepoImpl
import com.zaltevo.engage.core.repo.source.PermissionRepoImpl
import com.zaltevo.engage.core.repo.source.RebuildContentRepoImpl
import com.zaltevo.engage.core.repo.source.RegistrationStatusRepoImpl
import com.zaltevo.engage.core.repo.source.RetryContentDownloadRepoImpl
import com.zaltevo.engage.core.repo.source.SendSavedEventsRepoImpl
import com.zaltevo.engage.core.repo.source.TokenRepoImpl
import com.zaltevo.engage.core.repo.source.UndeliveredContentRepoImpl
import com.zaltevo.engage.core.service.analytics.AnalyticsManager
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.network.source.AnalyticsNetworkImpl
import com.zaltevo.engage.core.service.network.source.ChallengeNetworkImpl
import com.zaltevo.engage.core.service.network.source.CommandsNetworkImpl
import com.zaltevo.engage.core.service.network.source.PushNetworkImpl
import com.zaltevo.engage.core.service.network.source.RegistrationStatusNetworkImpl
import com.zaltevo.engage.core.service.network.source.TokenNetworkImpl
import com.zaltevo.engage.core.service.network.source.UndeliveredContentNetworkImpl
import com.zaltevo.engage.core.service.task.TaskScheduler
import com.zaltevo.engage.core.util.PreferenceHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Holds the process-wide instances. Each cached field below starts null, is filled on its getter's
 * first call and is never cleared, so later calls return that same object. Getters without a field
 * build a new object on every call. Classes that Koin also holds (the config, the content push use
 * case) are taken from Koin.
 */
internal object ServiceLocator : KoinComponent {
    /**
     * Filled by getAnalytics; the token repo and the content clean and commands use cases all
     * receive this one instance.
     */
    private var analyticsManager: IAnalyticsManager? = null
    private var ucPermUseCase: PermissionUseCase? = null
    private var ucContentCleanUseCase: ContentCleanUseCase? = null
    private var ucContentPushUseCase: ContentPushUseCase? = null
    private var ucContentSaveUseCase: ContentSaveUseCase? = null
    /**
     * Filled by getPushNetworkRepo, so every caller of that getter shares one PushNetworkImpl.
     */
    private var nrPushMessage: IPushNetwork? = null
    private var ucCommandsContent: CheckAndProcessCommandsUseCase? = null
    private var rebuildFromContactsUseCase: RebuildFromContactsUseCase? = null
    /**
     * Holds the scheduler built with the config that was read from Koin on the first
     * getTaskScheduler call.
     */
    private var taskScheduler: ITaskScheduler? = null

    /**
     * PreferenceHelper is itself the returned value, so every getter that takes preferences gets
     * the same object without needing a cache field.
     */
    fun getPreferences(): IPreferences = PreferenceHelper

    /**
     * The content push use case Koin holds, so the push and undelivered-content paths share it.
     */
    fun getContentPushUseCase(): ContentPushUseCase {
        if (ucContentPushUseCase == null) {
            // Koin's get() resolves the type from the field's declared type, ContentPushUseCase,
            // and storing the result lets later calls skip the Koin lookup.
            ucContentPushUseCase = get()
        }
        return ucContentPushUseCase!!
    }

    /**
     * This result is not cached, so each call builds a new token repo, registration status repo,
     * permission detail use case and component repo. It reuses the cached permission use case and
     * Koin's config, so two calls give two TokenRefreshUseCase objects that share one
     * PermissionUseCase.
     */
    fun getTokenRefreshUseCase() = TokenRefreshUseCase(
            getTokenRepo(), getRegistrationStatusRepo(),
            getPermissionUseCase(), getPermDetailsUseCase(), getEngageConfig(),
            getComponentRepo())

    private fun getContentPushRepo(): IContentPushRepo = ContentPushRepoImpl(getPushNetworkRepo())

    fun getPushNetworkRepo(): IPushNetwork {
        if (nrPushMessage == null) {
            nrPushMessage = PushNetworkImpl()
        }
        return nrPushMessage!!
    }

    /**
     * Wraps a newly built ChallengeCompleteUseCase in a new PushMessageUseCase on every call.
     */
    fun getChallengePushUseCase(context: Context) = PushMessageUseCase(getChallengeCompleteUseCase(context))

    fun getChallengeCompleteUseCase(context: Context): ChallengeCompleteUseCase {
        // The !! throws NullPointerException when the factory returns no challenge, before any use
        // case is built.
        val challenge: IChallenge = ChallengeFactory.getIChallenge()!!
        // IRegistrationManager.getManager picks the registration manager from this challenge
        // instance.
        return ChallengeCompleteUseCase(IRegistrationManager.getManager(challenge))
    }

    fun getPushMessageActionUseCase() = PushMessageActionUseCase()

    private fun getTokenNetwork(): ITokenNetwork = TokenNetworkImpl()

    /**
     * Each call creates a new local token source that combines the shared preferences object with
     * the database from DatabaseImpl.
     */
    private fun getTokenLocal(): ITokenLocal = TokenLocalImpl(getPreferences(), getDatabase())

    fun getAnalytics(): IAnalyticsManager {
        if (analyticsManager == null) {
            analyticsManager = AnalyticsManager()
        }
        return analyticsManager!!
    }

    /**
     * A new repo on every call, each with new local and network token sources, a new component
     * repo, the shared analytics manager and Koin's config.
     */
    fun getTokenRepo(): ITokenRepo = TokenRepoImpl(getTokenLocal(), getTokenNetwork(), getAnalytics(),
            getEngageConfig(), getComponentRepo())

    fun getPermissionUseCase(): PermissionUseCase {
        if (ucPermUseCase == null) {
            // The permission repo and component repo made here stay inside the cached use case for
            // the life of the process, although their getters hand out new ones to other callers.
            ucPermUseCase = PermissionUseCase(getPermissionRepo(), getComponentRepo())
        }
        return ucPermUseCase!!
    }

    private fun getPermissionRepo(): IPermissionRepo = PermissionRepoImpl()

    /**
     * Returns a new source on each call, and the saved-events and telemetry use cases each receive
     * their own.
     */
    fun getAnalyticsNetworkRepo(): IAnalyticsNetwork = AnalyticsNetworkImpl()

    fun getChallengeNetworkRepo(): IChallengeNetwork = ChallengeNetworkImpl()

    fun getContentCleanUseCase(): ContentCleanUseCase {
        if (ucContentCleanUseCase == null) {
            // Built once from a content clean repo over the database, a new permission repo, a new
            // component repo and the shared analytics manager, and then fixed with those parts.
            ucContentCleanUseCase = ContentCleanUseCase(getContentCleanRepo(), getPermissionRepo(),
                    getComponentRepo(), getAnalytics())
        }
        return ucContentCleanUseCase!!
    }

    private fun getContentCleanRepo(): IContentCleanRepo = ContentCleanRepoImpl(getDatabase())

    /**
     * Nothing here caches the database; each repo is given whatever
     * DatabaseImpl.Companion.getDatabase returns at the moment it is built.
     */
    fun getDatabase(): IDatabase = DatabaseImpl.Companion.getDatabase()

    fun getComponentRepo(): IComponentRepo = ComponentRepoImpl()

    private fun getSaveContentUseCase(): ContentSaveUseCase {
        if (ucContentSaveUseCase == null) {
            ucContentSaveUseCase = ContentSaveUseCase(getContentSaveRepo(), getComponentRepo(),
                    getContentCleanUseCase(), getAnalytics())
        }
        return ucContentSaveUseCase!!
    }

    private fun getContentDownloadRetryPushMessageRepo(): IRetryContentDownloadRepo =
            RetryContentDownloadRepoImpl(getDatabase())

    private fun getContentSaveRepo(): IContentSaveRepo = ContentSaveRepoImpl(getDatabase())

    /**
     * Returns the EngageAppParams instance Koin holds, the same instance on every call.
     */
    fun getEngageConfig(): IEngageConfig = get<EngageAppParams>()

    private fun getCommandsNetwork(): ICommandsNetwork = CommandsNetworkImpl()

    /**
     * Each call wraps a new commands network source in a new repo.
     */
    private fun getCommandsRepo(): ICommandsRepo = CommandsRepoImpl(getCommandsNetwork())

    fun getCommandsUseCase(): CheckAndProcessCommandsUseCase {
        if (ucCommandsContent == null) {
            // The first call builds a large graph: a new TokenRefreshUseCase with its own token
            // and registration repos, and a new UndeliveredContentUseCase that shares Koin's
            // content push use case. Because the result is cached, those inner objects stay fixed
            // for later calls, even though their getters return new objects each time.
            ucCommandsContent = CheckAndProcessCommandsUseCase(getCommandsRepo(), getTokenRefreshUseCase(),
                    getAnalytics(), getPreferences(), getUndContentUseCase())
        }
        return ucCommandsContent!!
    }

    /**
     * Returns a new use case around a new permission repo, and only getTokenRefreshUseCase takes
     * it.
     */
    private fun getPermDetailsUseCase() = PermissionDetailUseCase(getPermissionRepo())

    /**
     * Returns a new use case on each call, but its content push use case is the cached Koin one,
     * so the undelivered-content path shares it with the push path.
     */
    fun getUndContentUseCase() = UndeliveredContentUseCase(
            getUndContentRepo(), getPushMessageActionUseCase(), getContentPushUseCase(), getPreferences())

    private fun getUndContentRepo(): IUndeliveredContentRepo =
            UndeliveredContentRepoImpl(getUndContentNetwork())

    private fun getUndContentNetwork(): IUndeliveredContentNetwork = UndeliveredContentNetworkImpl()

    fun getIsEngageMessageUseCase(): IsEngageMessageUseCase = IsEngageMessageUseCase()

    /**
     * Returns a new use case over a new registration status repo on each call.
     */
    fun getIsPhoneVerifiedUseCase(): IsPhoneVerifiedUseCase = IsPhoneVerifiedUseCase(
            getRegistrationStatusRepo())

    /**
     * Each call builds a new repo over the database, a new registration status network source and
     * the shared preferences.
     */
    fun getRegistrationStatusRepo(): IRegistrationStatusRepo =
            RegistrationStatusRepoImpl(getDatabase(), getRegistrationStatusNetwork(), getPreferences())

    private fun getRegistrationStatusNetwork(): IRegistrationStatusNetwork =
            RegistrationStatusNetworkImpl()

    /**
     * Returns a new use case on each call, and it needs Koin running because it takes the config.
     */
    fun getUnregisterUseCase() = UnregisterUseCase(getRegistrationStatusRepo(), getEngageConfig(), getPreferences())

    /**
     * Each call also builds its own TokenRefreshUseCase, so this use case shares no token repo
     * with the cached commands use case.
     */
    fun getChangeNumberUseCase() = ChangeNumberUseCase(getRegistrationStatusRepo(),
            getEngageConfig(), getTokenRefreshUseCase())

    /**
     * Returns a new use case on each call, with a repo over the database for saved events and a
     * new analytics network source for sending them.
     */
    fun getSendSavedEventsUseCase() = SendSavedEventsUseCase(getPreferences(),
            getSendSavedEventsRepo(), getEngageConfig(), getAnalyticsNetworkRepo())

    private fun getSendSavedEventsRepo(): ISendSavedEventsRepo = SendSavedEventsRepoImpl(getDatabase())

    fun getRebuildFromContactsUseCase(): RebuildFromContactsUseCase {
        if (rebuildFromContactsUseCase == null) {
            // This use case takes the cached PermissionUseCase, so the rebuild and permission
            // paths share one instance, and its rebuild repo over the database is built only once.
            rebuildFromContactsUseCase = RebuildFromContactsUseCase(getPreferences(), getComponentRepo(),
                    getPermissionUseCase(), getRebuildContentRepo())
        }
        return rebuildFromContactsUseCase!!
    }

    private fun getRebuildContentRepo(): IRebuildContentRepo = RebuildContentRepoImpl(getDatabase())

    /**
     * Returns a new use case on each call, with a new analytics network source and the shared
     * preferences.
     */
    fun getUploadTelemetryEventsUseCase(): UploadImmediateTelemetryEventsUseCase =
            UploadImmediateTelemetryEventsUseCase(getAnalyticsNetworkRepo(), getPreferences())

    fun getLocalConfigUseCase() = LocalConfigUseCase(getPreferences())

    fun getTaskScheduler(): ITaskScheduler {
        if (taskScheduler == null) {
            // The config is read from Koin only on this first call, and the scheduler keeps that
            // instance.
            taskScheduler = TaskScheduler(getEngageConfig())
        }
        return taskScheduler!!
    }

    // The getters above under the property names their callers use.
    val preferences @JvmName("preferencesProperty") get() = getPreferences()
    val analytics @JvmName("analyticsProperty") get() = getAnalytics()
    val engageConfig @JvmName("engageConfigProperty") get() = getEngageConfig()
    val database @JvmName("databaseProperty") get() = getDatabase()
    val componentRepo @JvmName("componentRepoProperty") get() = getComponentRepo()
    val analyticsNetworkRepo @JvmName("analyticsNetworkRepoProperty") get() = getAnalyticsNetworkRepo()
    val uploadTelemetryEventsUseCase @JvmName("uploadTelemetryEventsUseCaseProperty") get() = getUploadTelemetryEventsUseCase()
    val permissionUseCase @JvmName("permissionUseCaseProperty") get() = getPermissionUseCase()
    /**
     * A property backed by an uncached getter, like this one, builds a new object on every read,
     * while properties backed by cached getters return the stored instance.
     */
    val tokenRefreshUseCase @JvmName("tokenRefreshUseCaseProperty") get() = getTokenRefreshUseCase()
    val contentCleanUseCase @JvmName("contentCleanUseCaseProperty") get() = getContentCleanUseCase()
    val contentPushUseCase @JvmName("contentPushUseCaseProperty") get() = getContentPushUseCase()
    val commandsUseCase @JvmName("commandsUseCaseProperty") get() = getCommandsUseCase()
    val changeNumberUseCase @JvmName("changeNumberUseCaseProperty") get() = getChangeNumberUseCase()
    val unregisterUseCase @JvmName("unregisterUseCaseProperty") get() = getUnregisterUseCase()
    val registrationStatusRepo @JvmName("registrationStatusRepoProperty") get() = getRegistrationStatusRepo()
    val pushMessageActionUseCase @JvmName("pushMessageActionUseCaseProperty") get() = getPushMessageActionUseCase()
    val isPhoneVerifiedUseCase @JvmName("isPhoneVerifiedUseCaseProperty") get() = getIsPhoneVerifiedUseCase()
    val isEngageMessageUseCase @JvmName("isEngageMessageUseCaseProperty") get() = getIsEngageMessageUseCase()
}
