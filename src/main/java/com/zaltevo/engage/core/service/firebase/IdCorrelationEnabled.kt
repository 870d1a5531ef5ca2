package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.IdCorrelationEvents, each read from its remote config key.
internal class IdCorrelationReportUfiEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "id_Correlation_Report_Ufi_Event")
