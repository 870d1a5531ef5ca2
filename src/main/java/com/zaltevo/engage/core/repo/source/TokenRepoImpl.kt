/*
 * Sends the push token and device details to the server through a remote source, and uses a local
 * store both to keep the token and to remember the last values sent. refreshToken saves the token,
 * runs a series of guards, builds a TokenRepoModel and compares it with the stored baseline. Only
 * a change or a forced refresh reaches the network. The baseline moves only after a successful
 * call marked as the last refresh, so failed or earlier calls are compared with the old values
 * again.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.repo.ConfigRepository
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.ITokenRepo
import com.zaltevo.engage.core.repo.ITokenLocal
import com.zaltevo.engage.core.repo.ITokenNetwork
import com.zaltevo.engage.core.repo.model.TokenRepoModel
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import org.json.JSONException
import java.net.SocketTimeoutException
import java.util.UUID

/**
 * Sends the push token and device state to the server, but only when something changed or a
 * refresh is forced. Every outcome is reported under one telemetry id. It is also the
 * [ConfigRepository] of the Koin line, whose members are these under other names.
 */
open class TokenRepoImpl(
    private val local: ITokenLocal,
    private val remote: ITokenNetwork,
    private val analytics: IAnalyticsManager,
    private val engageConfig: IEngageConfig,
    private val compRepo: IComponentRepo,
) : ITokenRepo, ConfigRepository {

    /**
     * A null context or token throws NullPointerException at the first line, and the token is
     * saved even when a later guard aborts.
     */
    @Throws(EngageInternalException::class, JSONException::class)
    override fun refreshToken(
        context: Context?,
        token: String?,
        canShowContent: Boolean,
        permissionDetails: Int,
        apiKey: String?,
        carrierInfo: String?,
        forceRefresh: Boolean,
        isLastTokenRefresh: Boolean
    ) {
        L.v("Saving token")
        local.saveToken(context!!, token!!)

        L.d("Refreshing push token.")

        val config = engageConfig.getEngageConfig()
        if (config == null) {
            L.e("Cannot complete token refresh. Engage has not been configured yet")
            return
        }

        if (!local.isAnyNumberVerified(context)) {
            L.w("Phone number has not been verified yet. Aborting token refresh")
            return
        }

        // Created only after the configuration and verification guards, so those two early returns
        // stash no event; every later outcome shares this id.
        val tid = UUID.randomUUID().toString()

        if (apiKey.isNullOrEmpty()) {
            L.w("Failed to refresh push token. No api key.")
            analytics.stashEvent(
                TelemetryEvent(
                    tid,
                    null,
                    Event.RefreshToken.NoAPIKey(),
                )
            )
            return
        }
        // An empty token returns without any event, unlike a missing API key.
        if (token.isEmpty()) {
            L.w("Failed to refresh push token. Token is empty")
            return
        }

        val sdkVersion = EngageApp.sdkVersion
        val osVersion = Build.VERSION.RELEASE
        val enabled = local.isEnabled(context)
        // Stored before the change check, so the permission flag is recorded even when the refresh
        // is skipped or fails.
        local.setHadPermissions(context, canShowContent)
        val deviceId = engageConfig.getDeviceId(context)
        val platformId = local.getPlatformId(context)

        val tokenRepoModel = TokenRepoModel(
            token = token,
            tokenType = config.tokenType,
            enabled = enabled,
            sdkVersion = sdkVersion,
            osVersion = osVersion,
            hasPermissions = canShowContent,
            permDetails = permissionDetails,
            deviceId = deviceId,
            platformId = platformId,
            carrierInfo = carrierInfo
        )

        // Compares against the values last stored by setOldValues after a successful final
        // refresh.
        val valuesChanged = local.didTokenValuesChanged(context, tokenRepoModel)

        if (!valuesChanged && !forceRefresh) {
            L.d("Skipping token refresh. No value has changed")
            analytics.stashEvent(
                TelemetryEvent(
                    tid,
                    null,
                    Event.RefreshToken.NoChange(),
                )
            )
            return
        }

        // Throwable is caught last so the two specific types get their own messages. Each branch
        // reports Failure under tid and returns before the baseline is updated, so the same values
        // still count as changed on the next call.
        try {
            remote.refreshToken(context, tokenRepoModel, apiKey)
        } catch (e: EngageError) {
            L.e("RefreshToken refresh failed " + (e.message ?: "no message") + ". Server code: " + e.code + '.')
            sendTokenFailureEvent(tid, "code: " + e.code + ", message: " + e.message)
            return
        } catch (e: SocketTimeoutException) {
            val message = e.message ?: "Socket timeout exception"
            L.e("RefreshToken refresh failed: $message")
            sendTokenFailureEvent(tid, message)
            return
        } catch (e: Throwable) {
            val message = e.message ?: "unknown exception"
            L.e("RefreshToken refresh failed $message", e)
            sendTokenFailureEvent(tid, message)
            return
        }

        L.d("Token refreshed.")

        // Only the final refresh of a series moves the baseline; earlier ones leave it, so later
        // calls still see the change.
        if (isLastTokenRefresh) {
            local.setOldValues(context, tokenRepoModel)
        }

        analytics.stashEvent(
            TelemetryEvent(
                tid,
                null,
                Event.RefreshToken.Ok(),
            )
        )
    }

    override fun getToken(context: Context?) = local.getToken(context!!)

    /**
     * Failure events carry the error text as their message, for a server error in the form "code:
     * <code>, message: <text>".
     */
    private fun sendTokenFailureEvent(id: String, message: String) {
        analytics.stashEvent(TelemetryEvent(id, null, Event.RefreshToken.Failure(), message))
    }

    /**
     * Without a Firebase component this returns the locally saved token; otherwise it returns the
     * component's token, which is not saved here.
     */
    override fun getFirebaseToken(context: Context?): String? {
        val firebaseComp: IFirebaseComponent? = compRepo.getFirebaseComp()
        return if (firebaseComp == null) local.getToken(context!!) else firebaseComp.token
    }

    override fun saveToken(context: Context?, token: String?) {
        local.saveToken(context!!, token!!)
    }

    override fun getSavedToken(context: Context): String? = local.getToken(context)

    override fun getPushToken(context: Context): String? = getFirebaseToken(context)

    override fun savePushToken(context: Context, token: String?) = saveToken(context, token)

    /**
     * Non-null overload for ConfigRepository callers; it runs the same guards, change check and
     * telemetry as refreshToken.
     */
    override fun refreshPushToken(
        context: Context,
        token: String,
        canShowContent: Boolean,
        permissionDetails: Int,
        apiKey: String,
        carrierInfo: String,
        forceRefresh: Boolean,
        isLastTokenRefresh: Boolean
    ) = refreshToken(context, token, canShowContent, permissionDetails, apiKey, carrierInfo, forceRefresh, isLastTokenRefresh)
}
