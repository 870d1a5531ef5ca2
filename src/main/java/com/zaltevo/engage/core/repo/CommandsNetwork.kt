/*
 * Declares fetching the EngageCommand list for a stream using a key.
 */
package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.EngageCommand

interface CommandsNetwork {
    fun getCommands(
        streamId: String,
        key: String,
    ): List<EngageCommand>
}
