/*
 * Reports, when invoked, whether the remote flag for a content push start is on, via
 * remoteConfigManager.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushStartEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Start_Event")
    }
}
