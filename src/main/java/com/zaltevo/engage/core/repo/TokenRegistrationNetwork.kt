/*
 * Declares registering token metadata over the network, where the API key may be null.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.repo.model.TokenMetadata

interface TokenRegistrationNetwork {
    fun registerToken(
        context: Context,
        metadata: TokenMetadata,
        apiKey: String?,
    )
}
