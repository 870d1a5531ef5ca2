package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ScreenInteractEvents, each read from its remote config key.
internal class ScreenInteractCloseEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "screen_Interact_Close_Event")
