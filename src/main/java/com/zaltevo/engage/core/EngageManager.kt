package com.zaltevo.engage.core

import android.content.Context
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.PushOwnerCheckUseCase
import com.zaltevo.engage.core.domain.usecase.RegistrationStatusUseCase
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import kotlin.Lazy
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 *
 * EngageService interface used for phone verification and checking
 * remote config settings.
 *
 * A reference to this implementation may be obtained via [KOIN] `by inject()`
 *
 * @see Koin
 *
 */

@Single
internal class EngageManager(
    private val isEngageMessageUC: PushOwnerCheckUseCase,
    private val isPhoneVerifiedUseCase: IsRegisteredUseCase,
    private val prefs: PreferencesStore,
    private val getAllRegistrationStatusesUseCase: RegistrationStatusUseCase
) : EngageService, KoinComponent {

    /**
     *
     * @see [EngageService.reset]
     *
     */

    override fun reset() {
        // no-op
    }

    /**
     *
     * @see [EngageService.isPhoneVerified]
     *
     */

    private val firebaseServiceLazy: Lazy<RemoteConfigWorkScheduler> = inject()
    /**
     * Returns false without consulting the use case whenever remote config has disabled the
     * service, even if the number was verified earlier.
     */
    override fun isPhoneVerified(context: Context, number: String): Boolean {
        // The scheduler is resolved from Koin on the first call, not when this singleton is built.
        val firebaseService = firebaseServiceLazy.value
        if (firebaseService.checkRemotelyDisabled()) {
            // if the service is remotely disabled, do not associate the number
            return false
        }

        // The application context is passed on, whatever context the caller supplied.
        return isPhoneVerifiedUseCase.execute(
            IsRegisteredUseCase.IsRegisteredParams(
                context.applicationContext,
                number,
            )
        )
    }

    /**
     *
     * @see [EngageService.isRegistered]
     *
     */

    override fun isRegistered(context: Context): Boolean {
        val firebaseService = firebaseServiceLazy.value
        // The remote switch takes precedence over the locally stored enabled flag.
        if (firebaseService.checkRemotelyDisabled()) {
            return false
        }

        return prefs.isEnabled(context)
    }

    /**
     *
     * @see [EngageService.getRegisteredNumbers]
     *
     */

    override fun getRegisteredNumbers(context: Context): List<String> {
        val firebaseService = firebaseServiceLazy.value
        // An empty list here cannot be told apart from having no registrations.
        if (firebaseService.checkRemotelyDisabled()) {
            // return an empty list if not enabled remotely
            return emptyList()
        }

        // Only the number of each status is kept, in the order the use case returns them.
        return getAllRegistrationStatusesUseCase.execute(context).map { it.number }
    }

    /**
     *
     * @see EngageService.isEngageMessage
     */

    override fun isEngageMessage(pushMessageData: Map<String, String>): Boolean {
        // Not gated on the remote switch, so Engage pushes are still recognised while disabled.
        return isEngageMessageUC.execute(pushMessageData)
    }
}
