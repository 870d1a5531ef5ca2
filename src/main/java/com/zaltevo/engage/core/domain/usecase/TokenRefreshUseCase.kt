/*
 * Refreshes push-token registration for each stored registration. It first refuses to refresh an
 * outside token while the Engage Firebase component is in use. It then reads permission state and
 * picks a token: the one passed in, else the stored one, else the Firebase one. It saves that
 * token and calls refreshToken once per registration. Errors from the token and refresh steps are
 * logged and not rethrown.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

import com.zaltevo.engage.core.config.IEngageConfig
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IRegistrationStatusRepo
import com.zaltevo.engage.core.domain.repo.ITokenRepo
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

open class TokenRefreshUseCase internal constructor(
    private val tokenRepo: ITokenRepo,
    private val registrationRepo: IRegistrationStatusRepo,
    private val permUC: PermissionUseCase,
    private val permDetailsUC: PermissionDetailUseCase,
    private val engageConfig: IEngageConfig,
    private val componentRepo: IComponentRepo
) : SyncOrAsyncUseCase<TokenRefreshUseCase.Params, Unit>(Globals.THREAD_POOL) {

    /**
     * A null token means it is looked up from the repo; forceRefresh is passed unchanged to every
     * refreshToken call.
     */
    open class Params(val context: Context, val token: String? = null, val forceRefresh: Boolean = false)

    /**
     * The newer callers' form: the user's own token, and whether to refresh even when nothing
     * changed.
     */
    class CleanContactsParams(context: Context, userSuppliedToken: String? = null, forceRefresh: Boolean = false) :
        Params(context, userSuppliedToken, forceRefresh)

    override fun buildUseCase(params: Params) {
        // If you are using Engage Firebase you should not try to refresh an outside firebase token
        if (params.token != null && engageConfig.getEngageConfig() != null && componentRepo.hasFirebaseComp()) {
            // A null Firebase token compares as an empty string, so any non-empty passed token
            // then aborts the refresh.
            if (params.token == (tokenRepo.getFirebaseToken(params.context) ?: "")) {
                L.d("Engage Firebase is being used. This token is Engage Firebase Token.")
            } else {
                L.d("Engage Firebase is being used. But this token is NOT Engage Firebase Token. Aborting token refresh.")
                return
            }
        }

        /**
         * Both permission reads sit outside the try, so an exception from them is not caught here.
         */
        val hasPerms = permUC.execute(
            PermissionUseCase.Params(
                params.context,
                Permission.ANY_TO_DISPLAY_CONTENT
            )
        )
        val permissionStatus = permDetailsUC.execute(params.context)

        try {
            // If all three sources are null, the method logs and returns before anything is saved.
            val token = params.token ?: tokenRepo.getToken(params.context)
            ?: tokenRepo.getFirebaseToken(params.context)
            ?: return L.e("Firebase token is null, can't refresh token. Check your connection")

            L.v("FB token is not null. Saving it to use it later.")
            tokenRepo.saveToken(params.context, token)

            val expectedNumbers = registrationRepo.getRegistrationStatuses(params.context)

            if (expectedNumbers.isEmpty()) {
                return L.w("No registration found. Skipping token refresh")
            }

            // The last refreshToken argument is true only for the final registration; with three
            // registrations it is false, false, true.
            expectedNumbers.forEachIndexed { i, registration ->
                L.v("Refreshing token for ${registration.number}", true)
                tokenRepo.refreshToken(
                    params.context,
                    token,
                    hasPerms,
                    permissionStatus,
                    registration.bearer,
                    registration.info,
                    params.forceRefresh,
                    expectedNumbers.lastIndex == i
                )
            }
        } catch(ee: EngageError) {
            L.e("${ee.message} - ${ee.code}", ee)
        } catch(e: Throwable) {
            L.e(e)
        }
    }
}
