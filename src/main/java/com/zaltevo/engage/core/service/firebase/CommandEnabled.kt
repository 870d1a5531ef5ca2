package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.CommandEvents, each read from its remote config key.
internal class CommandNoActionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_No_Action_Event")
internal class CommandAcceptActionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Accept_Action_Event")
internal class CommandRejectActionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Reject_Action_Event")
internal class CommandErrorEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "command_Error_Event")
