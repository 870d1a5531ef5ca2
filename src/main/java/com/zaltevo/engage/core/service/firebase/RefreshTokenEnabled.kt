/*
 * Declares four refresh-token switches. Each is a RemoteEventSwitch that, on every call, asks the
 * remote config manager again whether its own key is enabled.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.RefreshTokenEvents, each read from its remote config key.
internal class RefreshTokenStatus0Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status0_Event")
internal class RefreshTokenStatus1Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status1_Event")
internal class RefreshTokenStatus2Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status2_Event")
internal class RefreshTokenStatus3Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "refresh_Token_Status3_Event")
