/*
 * Runs as a scheduled job that starts a clean-up of expired content, dismisses any overlay, and
 * refreshes the token when the any-to-display permission result differs from the stored one. Every
 * step sits inside one try block, so any error is logged and ends the run instead of escaping to
 * the scheduler.
 */
package com.zaltevo.engage.core.service.worker

import android.content.Context
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.usecase.ContentCleanUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.util.log.L

/**
 * Permission change logging and observe / clean up expired
 * content when the app is in certain state.
 */
internal class CleanWorker : ScheduledJob {
    override fun doWork(context: Context) {
        try {
            L.i("Doing clean work")
            cleanExpiredContent(context)
            // When overlayComponent is null, the safe call yields null and only a log line is
            // written.
            EngageApp.instance._core().overlayComponent?.dismissOverlay(context) ?: run {
                L.i("Overlay module does not exist")
            }
            val hasAnyToDisplayPermission = ServiceLocator.permissionUseCase.execute(
                PermissionUseCase.Params(context, Permission.ANY_TO_DISPLAY_CONTENT)
            )
            val hadPermissionBefore = ServiceLocator.preferences.getHadPermissions(context)
            // A refresh happens only when the two values differ, e.g. stored false and now true;
            // this method does not write the new value back itself.
            if (hadPermissionBefore != hasAnyToDisplayPermission) {
                L.i("Refreshing the token because permissions changed")
                L.i("permissions now: $hasAnyToDisplayPermission - permissions before $hadPermissionBefore")
                ServiceLocator.tokenRefreshUseCase.execute(TokenRefreshUseCase.Params(context))
            }
        } catch (t: Throwable){
            L.e("Encountered an error while doing background task.", t)
        }
    }

    private fun cleanExpiredContent(context: Context) {
        // Every parameter beyond the context is left null, and doWork goes on to the overlay step
        // right after this call.
        ServiceLocator.contentCleanUseCase.executeAsync(ContentCleanUseCase.Params(context, null, null, null, null))
    }
}
