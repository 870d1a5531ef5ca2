package com.zaltevo.engage.core.domain.model

/**
 * Each command is a stateless singleton, so compare with is or ==.
 */
internal sealed class Command {
    object RefreshToken : Command()
    object UndeliveredContent: Command()
    object RemoteConfig: Command()
}
