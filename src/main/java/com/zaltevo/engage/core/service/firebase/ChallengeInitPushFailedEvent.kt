/*
 * Reports, when invoked, whether the remote flag challenge_Init_Push_Failed_Event is on, via the
 * config's remoteConfigManager.
 */
package com.zaltevo.engage.core.service.firebase

class ChallengeInitPushFailedEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("challenge_Init_Push_Failed_Event")
    }
}
