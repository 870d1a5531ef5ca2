/*
 * Builds the challenge object for a requested challenge kind and remembers the most recent one so
 * other code can reach it through iChallenge or getIChallenge. The string overload maps wire names
 * onto ChallengeType and hands off to the enum overload, which does the actual construction. Every
 * challenge class receives the same dependencies in the same order. The token-refresh use case,
 * registration repository and analytics manager are looked up from Koin on every call. The
 * remaining dependencies are lazy fields, resolved once on first use and then shared by every
 * challenge built afterwards. Each lookup uses the component's own scope when it is a
 * KoinScopeComponent and the root scope otherwise.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.rootScope
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.RegistrationRepository
import com.zaltevo.engage.core.domain.usecase.IsRegisteredUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.ChallengeNetwork
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.exception.EngageParameterException
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

internal object ChallengeFactory : KoinComponent {

    /**
     * Matching is exact and case-sensitive, so "pin" gives PIN, while "PIN", an empty string or
     * any unknown name throws EngageParameterException before anything is resolved or stored.
     */
    @Throws(EngageParameterException::class)
    fun create(
        context: Context,
        type: String
    ): IChallenge {
        return when (type) {
            "binary_sms" -> create(context, ChallengeType.BINARY_SMS)
            "pin" -> create(context, ChallengeType.PIN)
            "sms" -> create(context, ChallengeType.SMS)
            "push" -> create(context, ChallengeType.PUSH)
            else -> throw EngageParameterException("challenge type is not correct")
        }
    }

    fun create(
        context: Context,
        challengeType: ChallengeType
    ): IChallenge {
        val component: KoinComponent = this

        // These three are resolved again on each create call rather than cached, so every new
        // challenge gets whatever the current Koin scope provides at that moment.
        val tokenRefreshUseCase: TokenRefreshUseCase =
            if (component is KoinScopeComponent) {
                component.scope.get()
            } else {
                getKoin().scopeRegistry.rootScope.get()
            }

        val iRegistration: RegistrationRepository =
            if (component is KoinScopeComponent) {
                component.scope.get()
            } else {
                getKoin().scopeRegistry.rootScope.get()
            }

        val iAnalytics: IAnalyticsManager =
            if (component is KoinScopeComponent) {
                component.scope.get()
            } else {
                getKoin().scopeRegistry.rootScope.get()
            }

        // This when is used as a value and has no else branch, so every ChallengeType entry needs
        // its own branch here or the code will not compile.
        val iChallenge = when (challengeType) {
            ChallengeType.SMS -> {
                SmsChallenge(
                    context,
                    engageConfig,
                    challengeNetwork,
                    preferences,
                    isPhoneVerifiedUseCase,
                    tokenRefreshUseCase,
                    iRegistration,
                    iAnalytics,
                    iTokenRepoImpl
                )
            }
            ChallengeType.PUSH -> {
                PushChallenge(
                    context,
                    engageConfig,
                    challengeNetwork,
                    preferences,
                    isPhoneVerifiedUseCase,
                    tokenRefreshUseCase,
                    iRegistration,
                    iAnalytics,
                    iTokenRepoImpl
                )
            }
            ChallengeType.BINARY_SMS -> {
                BinarySmsChallenge(
                    context,
                    engageConfig,
                    challengeNetwork,
                    preferences,
                    isPhoneVerifiedUseCase,
                    tokenRefreshUseCase,
                    iRegistration,
                    iAnalytics,
                    iTokenRepoImpl
                )
            }
            ChallengeType.PIN -> {
                PinChallenge(
                    context,
                    engageConfig,
                    challengeNetwork,
                    preferences,
                    isPhoneVerifiedUseCase,
                    tokenRefreshUseCase,
                    iRegistration,
                    iAnalytics,
                    iTokenRepoImpl
                )
            }
        }

        // Replaces any previously stored challenge, so only the last one created stays reachable
        // through iChallenge.
        iChallenge.also { this.iChallenge = it }
        return iChallenge
    }

    /**
     * Null until the first successful create call; only this object can assign it, and each create
     * call overwrites it.
     */
    internal var iChallenge: IChallenge? = null
        private set

    /**
     * Gives the same value as the iChallenge property, including null when no challenge has been
     * created yet.
     */
    fun getIChallenge(): IChallenge? = iChallenge

    /**
     * The lazy fields from here on are resolved the first time any challenge is built and then
     * reused by every later challenge, so later Koin rebinding does not reach them. The lazy
     * thread-safety mode comes from KoinPlatformTools.
     */
    private val iTokenRepoImpl: ConfigRepository by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }

    internal val engageConfig: EngageConfigProvider by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }

    internal val challengeNetwork: ChallengeNetwork by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }

    internal val preferences: Preferences by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }

    internal val isPhoneVerifiedUseCase: IsRegisteredUseCase by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }
}
