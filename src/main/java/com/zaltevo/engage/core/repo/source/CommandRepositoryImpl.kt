/*
 * Fetches commands through CommandsNetwork and converts any failure into an EngageStatusException.
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.domain.model.EngageCommand
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.repo.CommandRepository
import com.zaltevo.engage.core.repo.CommandsNetwork
import org.koin.core.annotation.Single
import java.net.SocketTimeoutException

@Single
internal class CommandRepositoryImpl(
    private val commandsNetwork: CommandsNetwork,
) : CommandRepository {
    override fun getCommands(
        token: String,
        apiKey: String,
    ): List<EngageCommand> {
        return try {
            // token is passed in the streamId position of CommandsNetwork.getCommands.
            commandsNetwork.getCommands(token, apiKey)
        } catch (timeoutEx: SocketTimeoutException) {
            throw EngageStatusException.RequestTimeoutException(timeoutEx.message.orEmpty())
        } catch (t: Throwable) {
            // Every other error, including an EngageStatusException thrown by the network layer,
            // is wrapped as UnknownStatusException and keeps only its message.
            throw EngageStatusException.UnknownStatusException(t.message.orEmpty())
        }
    }
}
