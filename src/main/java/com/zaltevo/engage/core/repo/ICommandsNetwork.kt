package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError
import java.net.SocketTimeoutException

interface ICommandsNetwork {
    /**
     * Timeouts surface as SocketTimeoutException; no commands gives an empty list.
     */
    @Throws(SocketTimeoutException::class, EngageError::class)
    fun getCommands(pushToken: String?, apiKey: String?): List<Command>
}
