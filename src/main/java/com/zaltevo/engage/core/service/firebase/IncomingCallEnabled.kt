/*
 * Declares one RemoteEventSwitch subclass for each incoming-call telemetry event. Each class only
 * binds RemoteTelemetryConfig to a fixed key. Calling an instance asks
 * config.remoteConfigManager.isFeatureEnabled with that key, so the answer follows the remote
 * config at the moment of the call, not at construction.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.IncomingCallEvents, each read from its remote config key.
internal class IncomingCallScreenShownEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Screen_Shown_Event")
/**
 * Keys are passed exactly as written, so any change in case or spelling here makes the switch read
 * a different remote flag.
 */
internal class IncomingCallBadVariableEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Bad_Variable_Event")
internal class IncomingCallVariableExceptionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Variable_Exception_Event")
internal class IncomingCallTemplateExceptionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Template_Exception_Event")
/**
 * Each Status switch reads only its own key, so turning one flag off leaves the other switches'
 * answers unchanged.
 */
internal class IncomingCallStatus6Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status6_Event")
internal class IncomingCallStatus7Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status7_Event")
internal class IncomingCallStatus9Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status9_Event")
internal class IncomingCallStatus10Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status10_Event")
internal class IncomingCallStatus11Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status11_Event")
internal class IncomingCallStatus12Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status12_Event")
internal class IncomingCallStatus13Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status13_Event")
internal class IncomingCallStatus14Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status14_Event")
internal class IncomingCallStatus23Enabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "incoming_Call_Status23_Event")
