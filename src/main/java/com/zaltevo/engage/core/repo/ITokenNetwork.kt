/*
 * Sends a TokenRepoModel to the server with an API key; it may throw EngageError,
 * SocketTimeoutException or JSONException.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.model.TokenRepoModel
import org.json.JSONException
import java.net.SocketTimeoutException

interface ITokenNetwork {
    @Throws(EngageError::class, SocketTimeoutException::class, JSONException::class)
    fun refreshToken(context: Context, tokenModel: TokenRepoModel, apiKey: String)
}
