package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError
import java.net.SocketTimeoutException

interface ICommandsNetwork {
    /**
     * Null and an empty list are distinct results; timeouts surface as SocketTimeoutException.
     */
    @Throws(SocketTimeoutException::class, EngageError::class)
    fun getCommands(pushToken: String, apiKey: String): List<Command>?
}
