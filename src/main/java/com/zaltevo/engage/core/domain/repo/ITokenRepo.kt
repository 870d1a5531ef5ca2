/*
 * Refreshes the push token with the server and stores and reads tokens on the device. refreshToken
 * also takes canShowContent, an API key, carrier info, and flags for a forced refresh and for the
 * last refresh. saveToken and getToken handle the stored token, while getFirebaseToken is a
 * separate read that declares no exceptions.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.util.exception.EngageInternalException
import org.json.JSONException

interface ITokenRepo {
    /**
     * Callers must handle EngageError, EngageInternalException and JSONException; permissionDetails
     * is a plain Int.
     */
    @Throws(EngageError::class, EngageInternalException::class, JSONException::class)
    fun refreshToken(
        context: Context?,
        token: String?,
        canShowContent: Boolean,
        permissionDetails: Int,
        apiKey: String?,
        carrierInfo: String?,
        forceRefresh: Boolean,
        isLastTokenRefresh: Boolean
    )

    fun saveToken(context: Context?, token: String?)

    fun getToken(context: Context?): String?

    fun getFirebaseToken(context: Context?): String?
}
