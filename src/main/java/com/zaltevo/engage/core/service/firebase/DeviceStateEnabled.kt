/*
 * Each class ties one device state event to its key by passing the key, with
 * RemoteTelemetryConfig, to RemoteEventSwitch; no class adds behavior. Keys mostly repeat the
 * class name as underscored words after the device_State prefix. For example,
 * DeviceStateShutDownEnabled reads device_State_Shut_Down_Event.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.DeviceStateEvents, each read from its remote config key.
internal class DeviceStatePushThrottledEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Push_Throttled_Event")
internal class DeviceStateEngageServiceStartedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Service_Started_Event")
internal class DeviceStateEngageServiceStoppedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Service_Stopped_Event")
internal class DeviceStateShutDownEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Shut_Down_Event")
internal class DeviceStateDismissedKeyguardEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Dismissed_Keyguard_Event")
/**
 * Here Enabled is part of the event name, not the switch suffix: the key is
 * device_State_Enabled_Ignore_Requests_Event, paired with the Disabled switch on the next line.
 */
internal class DeviceStateEnabledIgnoreRequestsEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Enabled_Ignore_Requests_Event")
internal class DeviceStateDisabledIgnoreRequestsEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Disabled_Ignore_Requests_Event")
/**
 * The four batch optimize switches each read their own key, so turning one off leaves the other
 * three unchanged.
 */
internal class DeviceStateEngageBatchOptimizeDisabledEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Disabled_Event")
internal class DeviceStateEngageBatchOptimizeToBeEnabledEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_To_Be_Enabled_Event")
internal class DeviceStateEngageBatchOptimizeRequestSucceededEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Request_Succeeded_Event")
internal class DeviceStateEngageBatchOptimizeRequestFailedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Engage_Batch_Optimize_Request_Failed_Event")
/**
 * ApiLevelError reads device_State_Api_Level_Error_Event; as with the others, the string is the
 * only per-event input RemoteEventSwitch receives.
 */
internal class DeviceStateApiLevelErrorEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Api_Level_Error_Event")
internal class DeviceStateShouldNotOptimizeBackgroundProcessesEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "device_State_Should_Not_Optimize_Background_Processes_Event")
