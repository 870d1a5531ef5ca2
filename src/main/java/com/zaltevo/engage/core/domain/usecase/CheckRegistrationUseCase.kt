package com.zaltevo.engage.core.domain.usecase

/**
 * The registration check of the daily work: processes the server's commands for the registered
 * numbers (token refresh, undelivered content, remote config); the newer name of
 * [CheckAndProcessCommandsUseCase].
 */
internal typealias CheckRegistrationUseCase = CheckAndProcessCommandsUseCase
