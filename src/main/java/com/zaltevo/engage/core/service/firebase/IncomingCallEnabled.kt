package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.IncomingCallEvents, each read from its remote config key.
internal class IncomingCallEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Screen_Shown_Event")
internal class IncomingCallEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Bad_Variable_Event")
internal class IncomingCallEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Variable_Exception_Event")
internal class IncomingCallEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Template_Exception_Event")
internal class IncomingCallEnabled5(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status6_Event")
internal class IncomingCallEnabled6(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status7_Event")
internal class IncomingCallEnabled7(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status9_Event")
internal class IncomingCallEnabled8(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status10_Event")
internal class IncomingCallEnabled9(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status11_Event")
internal class IncomingCallEnabled10(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status12_Event")
internal class IncomingCallEnabled11(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status13_Event")
internal class IncomingCallEnabled12(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status14_Event")
internal class IncomingCallEnabled13(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status23_Event")
