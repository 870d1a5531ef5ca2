/*
 * Declares Context-based storage of the current token, its type, its enabled flag and its
 * TokenMetadata, plus validity and metadata-match checks.
 */
package com.zaltevo.engage.core.repo

import android.content.Context
import com.zaltevo.engage.core.repo.model.TokenMetadata

interface TokenStore {
    fun getToken(context: Context): String

    fun getTokenType(context: Context): String?

    fun isTokenEnabled(context: Context): Boolean

    /**
     * The flag comes before the Context, as in the PreferencesStore setters.
     */
    fun setTokenEnabled(
        enabled: Boolean,
        context: Context,
    )

    fun hasTokenMetadata(
        context: Context,
        tokenMetadata: TokenMetadata,
    ): Boolean

    fun checkTokenValid(context: Context): Boolean

    fun saveTokenMetadata(
        context: Context,
        tokenMetadata: TokenMetadata,
    )

    fun saveToken(
        context: Context,
        token: String,
    )
}
