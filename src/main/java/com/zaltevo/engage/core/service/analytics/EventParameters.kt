package com.zaltevo.engage.core.service.analytics

/**
 * Extra named values of a telemetry event.
 */
class EventParameters(val values: Map<String, String> = emptyMap())
