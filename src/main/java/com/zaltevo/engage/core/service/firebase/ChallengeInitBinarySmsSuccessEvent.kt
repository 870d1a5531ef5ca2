/*
 * Reports, when invoked, whether the remote flag challenge_Init_Binary_Sms_Success_Event is on;
 * the key string must match the remote key exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ChallengeInitBinarySmsSuccessEvent(private val config: RemoteTelemetryConfig) :
    () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("challenge_Init_Binary_Sms_Success_Event")
    }
}
