package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.RingingStopEvents, each read from its remote config key.
internal class RingingStopEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Silence_Event")
internal class RingingStopEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Stop_Default_Android_Event")
internal class RingingStopEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Stop_Custom_Event")
internal class RingingStopEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Muted_Ringtone_Provider_Fd_Event")
