package com.zaltevo.engage.core.domain.model

/**
 * A server command (/commands); the newer name of [Command].
 */
typealias EngageCommand = Command
