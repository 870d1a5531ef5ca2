package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ContentPushMessageEvents, each read from its remote config key.
internal class ContentPushMessageEnabled6(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Event")
internal class ContentPushMessageEnabled7(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Done_Event")
internal class ContentPushMessageEnabled8(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Retry_Done_Failed_Event")
internal class ContentPushMessageEnabled9(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Failed_Event")
internal class ContentPushMessageEnabled11(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Screen_Shown_From_Push_Event")
internal class ContentPushMessageEnabled12(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Attempt_Event")
internal class ContentPushMessageEnabled13(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Created_Ok_Event")
internal class ContentPushMessageEnabled14(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Not_Created_Permission_Failed_Event")
internal class ContentPushMessageEnabled15(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Content_Not_Created_Already_Exists_Event")
internal class ContentPushMessageEnabled16(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "content_Push_Message_Download_Path_Attempt_Event")
