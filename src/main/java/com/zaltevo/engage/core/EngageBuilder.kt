/*
 * Holds the SDK's process-wide instances and builds them in initialize. Each call creates the
 * database and rebuilds the settings object. Only when the local config loads does it go further.
 * The first such call alone creates the registration manager and app instance, schedules the clean
 * and refresh tasks, and starts an expired-content clean. Every such call then sets up firebase,
 * runs the command check when numbers are registered, refreshes the token, and may rebuild from
 * contacts. Until a call loads config, appInstance and registrationManager return null.
 */
package com.zaltevo.engage.core

import android.content.Context
import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.IRegistrationManager
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.DatabaseImpl
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.usecase.ContentCleanUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.service.analytics.Reason
import com.zaltevo.engage.core.util.log.L

object EngageBuilder {
    /**
     * Stays null until a call loads config; its null check makes the one-time setup run only once
     * per process.
     */
    private var iEngage: IEngageApp? = null
    private val iContentListener: IEngageAppContentListeners = EngageAppContentListenerImpl()
    /**
     * Reassigned on every initialize call; reading appSettingsInstance before the first call
     * throws UninitializedPropertyAccessException because this is lateinit.
     */
    private lateinit var iAppSettings: IEngageAppSettings
    /**
     * Built when the object is first touched; an EngageInitException from EngageCore's constructor
     * makes that first access fail.
     */
    internal val core = EngageCore()
    private var iRegMan: IRegistrationManager? = null

    fun initialize(context: Context) {
        // Runs on every call, before the settings and use cases below are built or executed.
        DatabaseImpl.createDatabase(context)

        iAppSettings = EngageAppSettingsImpl(
            ServiceLocator.isEngageMessageUseCase,
            ServiceLocator.isPhoneVerifiedUseCase,
            ServiceLocator.preferences,
            ServiceLocator.registrationStatusRepo
        )

        // A null config skips the whole block and falls through to the error log at the end.
        ServiceLocator.engageConfig.initializeLocalConfig(context)?.let { engageAppParams ->
            if (iEngage == null) {
                // Assigned before iEngage because EngageAppImpl takes it through the non-null
                // assertion.
                iRegMan = IRegistrationManager.getManager(
                    ChallengeFactory.create(
                        context,
                        engageAppParams.challengeType
                    )
                )
                iEngage = EngageAppImpl(
                    context,
                    iRegMan!!,
                    ServiceLocator.preferences,
                    ServiceLocator.engageConfig,
                    ServiceLocator.permissionUseCase,
                    ServiceLocator.unregisterUseCase,
                    ServiceLocator.getChallengeCompleteUseCase(context),
                    ServiceLocator.getTaskScheduler(),
                )

                // Inside the null guard, so the tasks are scheduled once rather than on each
                // initialize.
                ServiceLocator.getTaskScheduler().scheduleCleanAndRefreshTasks(context)

                // Clean expired content right away
                try {
                    ServiceLocator.contentCleanUseCase.executeAsync(
                        ContentCleanUseCase.Params(
                            context,
                            null,
                            Reason.Clean.TTL,
                            null,
                        )
                    )
                } catch (ex: Exception) {
                    // Only exceptions thrown by the executeAsync call itself land here;
                    // initialization continues afterward.
                    L.e("Encountered exception while cleaning data", ex)
                }
            }

            // Null when EngageCore found no firebase module, so this step is skipped.
            core.firebaseComponent?.run {
                L.v("Setting up firebase component.")
                this.initialize(context)
            }

            // If there aren't any registered phone numbers, skip doing the command check
            if (EngageApp.getRegisteredPhoneNumbers(context).isNotEmpty()) {
                ServiceLocator.commandsUseCase.execute(context)
            } else {
                L.v("Skipping command check until a phone number is verified")
            }

            ServiceLocator.tokenRefreshUseCase.executeAsync(
                TokenRefreshUseCase.Params(
                    context
                )
            )

            // A rebuild happens only when preferences say it is not built yet and the contact
            // permission check returns true.
            if (!ServiceLocator.preferences.getIsBuilt(context)) {
                if (ServiceLocator.permissionUseCase.execute(
                        PermissionUseCase.Params(
                            context,
                            Permission.CONTACT
                        )
                    )
                ) {
                    ServiceLocator.getRebuildFromContactsUseCase().execute(context.applicationContext)
                }
            }
        } ?: L.e("Error encountered while initializing SDK - configuration not done")
    }

    val appInstance: IEngageApp?
        get() = iEngage

    /**
     * Throws until initialize has run at least once.
     */
    val appSettingsInstance: IEngageAppSettings
        get() = iAppSettings

    val appContentListenerInstance: IEngageAppContentListeners
        get() = iContentListener

    /**
     * Null under the same conditions as appInstance.
     */
    val registrationManager: IRegistrationManager?
        get() = iRegMan
}
