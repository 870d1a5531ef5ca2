package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.PushMessageEvents, each read from its remote config key.
internal class PushMessageNewRegistrationEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "push_Message_Push_New_Registration_Event")
