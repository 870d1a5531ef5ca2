/*
 * A WorkManager worker that starts an asynchronous cleanup of expired content, dismisses the
 * overlay when an overlay component is registered, and then compares the current permission state
 * for all connection categories with the stored one. It starts a token refresh only when the two
 * differ. Every dependency is fetched from Koin with get() at the point of use.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.domain.model.ConnectionCategory
import com.zaltevo.engage.core.domain.usecase.CheckPermissionUseCase
import com.zaltevo.engage.core.domain.usecase.CleanContentUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class CleanTask(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    override fun doWork(): Result {
        try {
            L.d("Cleaning expired content")
            cleanExpiredContent(applicationContext)
            L.v("Removing overlay if it exists")
            val componentRegistry: ComponentRegistry = get()
            val overlayComponent = componentRegistry.overlayComponent
            if (overlayComponent != null) {
                overlayComponent.dismissOverlay(applicationContext)
            } else {
                L.i("Overlay module does not exist")
            }
            L.d("Checking if permissions have changed")
            val checkPermission: CheckPermissionUseCase = get()
            val permission = checkPermission.execute(
                CheckPermissionUseCase.PermissionParams(applicationContext, ConnectionCategory.ALL)
            )
            val preferences: Preferences = get()
            val prevPermissions = preferences.permissionsWereGranted(applicationContext)
            // A mismatch in either direction triggers the refresh. Nothing in this worker writes
            // the new permission state back to Preferences.
            if (permission != prevPermissions) {
                L.i("Refreshing the token because permissions changed")
                L.i("permissions now: $permission - permissions before $prevPermissions")
                val tokenTask: TokenRefreshUseCase = get()
                tokenTask.executeAsync(params = TokenRefreshUseCase.CleanContactsParams(applicationContext))
            }
        } catch (e: Throwable) {
            L.e("Encountered an error while doing background task.", e)
        }
        return Result.success()
    }

    /**
     * Passes null as the first argument and for both trailing fields of the params. The function
     * is not private, so it can also be called from outside doWork with any Context.
     */
    fun cleanExpiredContent(context: Context) {
        val cleanContentTask: CleanContentUseCase = get()
        cleanContentTask.executeAsync(null, CleanContentUseCase.CleanContentParams(context, null, null))
    }
}
