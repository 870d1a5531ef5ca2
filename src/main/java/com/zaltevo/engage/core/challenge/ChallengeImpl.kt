/*
 * Base class for the challenge types, holding the dependencies that each subclass passes on to its
 * handler.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.IChallengeNetwork
import com.zaltevo.engage.core.repo.IPreferences

internal abstract class ChallengeImpl(
        protected val context: Context,
        val iEngageConfig: IEngageConfig,
        val iChallengeNetwork: IChallengeNetwork,
        val iPreferences: IPreferences,
        val isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase
) : IChallenge {

    companion object {

        /**
         * There is one slot per process, shared by every subclass and instance, and a subclass
         * that declares its own handler field hides this one.
         */
        var handler: BaseChallengeHandler? = null
    }

}
