/*
 * Reports, when invoked, whether the remote flag for a missing get URL is on; the key must match
 * exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushGetUrlMissingEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Status_GetURL_Missing_Event")
    }
}
