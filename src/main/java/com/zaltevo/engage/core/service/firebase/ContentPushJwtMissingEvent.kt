/*
 * Reports, when invoked, whether the remote flag for a missing JWT is on, via remoteConfigManager.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushJwtMissingEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Status_JWT_Missing_Event")
    }
}
