package com.zaltevo.engage.core.domain.usecase

/**
 * Uploads the saved telemetry events; the newer name of [SendSavedEventsUseCase].
 */
typealias UploadEventsUseCase = SendSavedEventsUseCase
