package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.CommandEvents, each read from its remote config key.
internal class CommandEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_No_Action_Event")
internal class CommandEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Accept_Action_Event")
internal class CommandEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Reject_Action_Event")
internal class CommandEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Error_Event")
