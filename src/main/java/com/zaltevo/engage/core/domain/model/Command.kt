/*
 * Three singleton command kinds, so a when over them can be exhaustive.
 */
package com.zaltevo.engage.core.domain.model

sealed class Command {
    object RefreshToken : Command()
    object UndeliveredContent: Command()
    object RemoteConfig: Command()
}
