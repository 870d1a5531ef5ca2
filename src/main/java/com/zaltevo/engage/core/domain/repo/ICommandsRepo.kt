/*
 * Fetches the pending commands for a push token and API key, and throws EngageError on failure.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError

internal interface ICommandsRepo {
    @Throws(EngageError::class)
    fun getCommands(pushToken: String?, apiKey: String?): List<Command>
}
