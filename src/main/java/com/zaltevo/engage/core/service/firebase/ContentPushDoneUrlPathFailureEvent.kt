/*
 * Reports, when invoked, whether the remote flag for a done path failure is on; the key must match
 * exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushDoneUrlPathFailureEvent(private val config: RemoteTelemetryConfig) :
    () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Content_Done_Path_Failure_Event")
    }
}
