/*
 * Implements TokenStore by delegating most calls to PreferencesStore: the token string, the
 * enabled flag, the carrier info used as the token type and the token metadata, which is kept as a
 * JSON string. Token validity is the one thing read from the database: it depends only on whether
 * any registration status is stored. Metadata written by saveTokenMetadata is what
 * hasTokenMetadata later reads back and compares against.
 */
package com.zaltevo.engage.core.data.source

import android.content.Context
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.repo.TokenStore
import com.zaltevo.engage.core.repo.model.TokenMetadata
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.annotation.Single

@Single
class TokenMetadataStore(
    private val prefs: PreferencesStore,
    private val db: EngageStorage
) : TokenStore {
    // true when nothing is stored yet or the stored metadata differs
    override fun hasTokenMetadata(context: Context, tokenMetadata: TokenMetadata): Boolean {
        // A null or empty string means nothing has been saved yet. The `?: return true` below then
        // leaves the method before any comparison happens.
        val json = prefs.getTokenMetadataJson(context)
        val gson = Gson()
        // With stored metadata, the result is `!=`, which calls equals. For example, saving
        // metadata m and then asking with m gives false, while asking with a changed value gives
        // true.
        return (
            (if (json.isNullOrEmpty()) null else gson.fromJson(json, TokenMetadata::class.java))
                ?: return true
            ) != tokenMetadata
    }

    override fun isTokenEnabled(context: Context) = prefs.isEnabled(context)

    override fun getTokenType(context: Context) = prefs.getCarrierInfo(context)

    /**
     * Valid means at least one registration status row exists. A storage failure propagates as
     * EngageInternalException instead of returning false.
     */
    @Throws(EngageInternalException::class)
    override fun checkTokenValid(context: Context) = db.getRegistrationStatuses().isNotEmpty()

    override fun saveTokenMetadata(context: Context, tokenMetadata: TokenMetadata) {
        // Pretty printing only adds whitespace, so the plain Gson used in hasTokenMetadata still
        // parses the saved string.
        GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(tokenMetadata, TokenMetadata::class.java)
            .let { prefs.saveTokenMetadataJson(context, it) }
    }

    override fun setTokenEnabled(value: Boolean, context: Context) = prefs.setEnabled(value, context)

    override fun saveToken(context: Context, token: String) = prefs.saveStoredToken(context, token)

    /**
     * Returns an empty string when no token is stored, so callers never receive null.
     */
    override fun getToken(context: Context): String = prefs.getStoredToken(context) ?: ""
}
