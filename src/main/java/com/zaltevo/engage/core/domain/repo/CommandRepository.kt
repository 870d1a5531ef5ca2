/*
 * Fetches commands using a token and API key; both the list and its elements may be null.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageCommand
import com.zaltevo.engage.core.domain.model.EngageStatusException

interface CommandRepository {
    @Throws(EngageStatusException::class)
    fun getCommands(
        token: String,
        apiKey: String
    ): List<EngageCommand?>?
}
