/*
 * Chooses which ChallengeUiController the app receives, based on whether the injected challenge
 * can auto-complete.
 */
package com.zaltevo.engage.core.di

import com.zaltevo.engage.core.challenge.ChallengeQueue
import com.zaltevo.engage.core.challenge.ChallengeUiController
import com.zaltevo.engage.core.challenge.IChallenge
import com.zaltevo.engage.core.challenge.ImmediateChallenge
import org.koin.core.module.Module

/**
 * Auto-completing challenges get a ChallengeQueue; all others get an ImmediateChallenge. Each
 * choice is cached in that class's static instance field.
 */
val ChallengeProviderDefinition: Module.() -> Unit = {
    single<ChallengeUiController> {
        val challenge = get<IChallenge>()

        // each controller kind is created once and then reused
        if (challenge.canAutoCompleteChallenge()) {
            // If an instance already exists, the freshly resolved challenge is not used. A rebuilt
            // Koin definition therefore returns the controller created with the first challenge.
            if (ChallengeQueue.instance == null) {
                ChallengeQueue.instance = ChallengeQueue(challenge = challenge)
            }
            ChallengeQueue.instance!!
        } else {
            if (ImmediateChallenge.instance == null) {
                ImmediateChallenge.instance = ImmediateChallenge(challenge = challenge)
            }
            ImmediateChallenge.instance!!
        }
    }
}
