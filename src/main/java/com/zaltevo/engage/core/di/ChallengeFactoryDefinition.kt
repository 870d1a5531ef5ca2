package com.zaltevo.engage.core.di

import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.config.EngageConfig
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module

/**
 * Registers a single instance built by ChallengeFactory.create from the application context and
 * the challengeType of the EngageConfig already registered in the same Koin graph.
 */
val ChallengeFactoryDefinition: Module.() -> Unit = {
    single {
        ChallengeFactory.create(
            context = androidApplication(),
            challengeType = get<EngageConfig>().challengeType
        )
    }
}
