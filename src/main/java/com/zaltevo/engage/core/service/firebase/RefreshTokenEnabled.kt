package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.RefreshTokenEvents, each read from its remote config key.
internal class RefreshTokenEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status0_Event")
internal class RefreshTokenEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status1_Event")
internal class RefreshTokenEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status2_Event")
internal class RefreshTokenEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status3_Event")
