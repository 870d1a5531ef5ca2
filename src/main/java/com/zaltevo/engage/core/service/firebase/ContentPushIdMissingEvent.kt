/*
 * Reports, when invoked, whether the remote flag for a missing message id is on, via
 * remoteConfigManager.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushIdMissingEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Status_Id_Missing_Event")
    }
}
