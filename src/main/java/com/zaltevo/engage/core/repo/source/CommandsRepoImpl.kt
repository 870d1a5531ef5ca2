/*
 * Fetches commands for a push token and API key from ICommandsNetwork and turns every failure into
 * an EngageError.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.ICommandsRepo
import com.zaltevo.engage.core.repo.ICommandsNetwork

import java.net.SocketTimeoutException

/**
 * Represents the repository implementation for commands.
 *
 * @property commandsNetwork used to request commands from
 */
internal class CommandsRepoImpl(
    private val commandsNetwork: ICommandsNetwork
) : ICommandsRepo {

    @Throws(EngageError::class)
    override fun getCommands(pushToken: String?, apiKey: String?): List<Command> {
        return try {
            commandsNetwork.getCommands(pushToken, apiKey)
        } catch (ex: SocketTimeoutException) {
            // A timeout is caught first and becomes ConnectionTimeout. Any other Throwable,
            // including an EngageError thrown by the network, is rewrapped as OtherError with only
            // its message.
            throw EngageError.ConnectionTimeout(ex.message)
        } catch (ex: Throwable) {
            throw EngageError.OtherError(ex.message)
        }
    }
}
