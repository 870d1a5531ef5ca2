/*
 * Reports, when invoked, whether the remote flag for starting the done URL step is on; the key
 * must match exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushDoneUrlStartEvent(private val config: RemoteTelemetryConfig) : () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Content_DoneUrl_Start_Event")
    }
}
