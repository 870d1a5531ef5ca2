/*
 * Declares the ringing-stop switches, each a RemoteEventSwitch that answers whether its fixed key
 * is enabled in remote config at the time it is invoked.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.RingingStopEvents, each read from its remote config key.
internal class RingingStopSilenceEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Silence_Event")
/**
 * The key string is read exactly as written, including its doubled Stop.
 */
internal class RingingStopDefaultAndroidEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Stop_Default_Android_Event")
internal class RingingStopCustomEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Stop_Custom_Event")
internal class RingingStopMutedRingtoneProviderFdEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "ringing_Stop_Muted_Ringtone_Provider_Fd_Event")
