/*
 * Every class here passes the shared RemoteTelemetryConfig and one fixed key to RemoteEventSwitch
 * and adds nothing else, so the key string alone decides which remote value a switch reads. The
 * keys keep the word Message that the class names leave out. For example, ContentPushRetryEnabled
 * reads content_Push_Message_Retry_Event.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ContentPushMessageEvents, each read from its remote config key.
internal class ContentPushRetryEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Event")
internal class ContentPushRetryDoneEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Done_Event")
internal class ContentPushRetryDoneFailedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Done_Failed_Event")
internal class ContentPushDownloadFailedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Failed_Event")
internal class ContentPushScreenShownFromPushEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Screen_Shown_From_Push_Event")
internal class ContentPushDownloadAttemptEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Attempt_Event")
/**
 * CreatedOk maps to a key with Content added: content_Push_Message_Content_Created_Ok_Event. The
 * two NotCreated switches below follow the same pattern.
 */
internal class ContentPushCreatedOkEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Created_Ok_Event")
internal class ContentPushNotCreatedPermissionFailedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Not_Created_Permission_Failed_Event")
internal class ContentPushNotCreatedAlreadyExistsEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Not_Created_Already_Exists_Event")
/**
 * DownloadPathAttempt uses a different key from DownloadAttempt, so each can be switched on its
 * own.
 */
internal class ContentPushDownloadPathAttemptEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Path_Attempt_Event")
