/*
 * Reports, when invoked, whether the remote flag for a successful download retry is on; the key is
 * used exactly as written.
 */
package com.zaltevo.engage.core.service.firebase

class ContentPushDownloadRetrySuccessEvent(private val config: RemoteTelemetryConfig) :
    () -> Boolean {
    override fun invoke(): Boolean {
        return config.remoteConfigManager.isFeatureEnabled("content_Push_Message_Content_Download_Retry_Sucess_Event")
    }
}
