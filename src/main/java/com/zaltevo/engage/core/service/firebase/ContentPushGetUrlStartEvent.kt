/*
 * Reports, when invoked, whether the remote flag for starting the get URL step is on; the key must
 * match exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushGetUrlStartEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Content_GetUrl_Start_Event")
    }
}
