/*
 * Reports, when invoked, whether the remote flag for a failed download retry is on; the key must
 * match exactly.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushDownloadRetryFailedEvent(private val config: RemoteTelemetryConfig) :
    () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Content_Download_Retry_Failed_Event")
    }
}
