package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.DeviceStateEvents, each read from its remote config key.
internal class DeviceStateEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Push_Throttled_Event")
internal class DeviceStateEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Service_Started_Event")
internal class DeviceStateEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Service_Stopped_Event")
internal class DeviceStateEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Shut_Down_Event")
internal class DeviceStateEnabled5(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Dismissed_Keyguard_Event")
internal class DeviceStateEnabled6(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Enabled_Ignore_Requests_Event")
internal class DeviceStateEnabled7(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Disabled_Ignore_Requests_Event")
internal class DeviceStateEnabled8(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Disabled_Event")
internal class DeviceStateEnabled9(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_To_Be_Enabled_Event")
internal class DeviceStateEnabled10(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Request_Succeeded_Event")
internal class DeviceStateEnabled11(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Request_Failed_Event")
internal class DeviceStateEnabled12(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Api_Level_Error_Event")
internal class DeviceStateEnabled13(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Should_Not_Optimize_Background_Processes_Event")
