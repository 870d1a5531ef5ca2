/*
 * Reports, when invoked, whether the remote flag challenge_Init_Pin_Success_Event is on, via the
 * config's remoteConfigManager.
 */
package com.zaltevo.engage.core.service.firebase

class ChallengeInitPinSuccessEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("challenge_Init_Pin_Success_Event")
    }
}
