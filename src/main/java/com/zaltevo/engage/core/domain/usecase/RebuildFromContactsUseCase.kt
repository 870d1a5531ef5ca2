/*
 * Restores content once after a reinstall, on the shared thread pool. If the saved flag is unset
 * and contact permission is granted, the contact component reports orphaned content found on a
 * clean install. That content is logged and handed to the rebuild repo, and then the flag is set.
 * Without the permission the flag stays unset, so a later call tries again.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

import com.zaltevo.engage.core.domain.model.Permission
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IRebuildContentRepo
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

class RebuildFromContactsUseCase(
    private val prefs: IPreferences,
    private val componentRepo: IComponentRepo,
    private val permissionUseCase: PermissionUseCase,
    private val rebuildContentRepo: IRebuildContentRepo
) : AsyncUseCase<Context, Unit>(Globals.THREAD_POOL) {

    override fun buildUseCase(params: Context) {
        // Already rebuilt, nothing to do
        if (prefs.getIsBuilt(params)) return

        if (permissionUseCase.execute(PermissionUseCase.Params(params, Permission.CONTACT))) {
            val contactComp = componentRepo.getContactComp()!!
            val orphans = contactComp.onCleanInstall(params).apply {
                L.v("--ORPHANS---", true)
                forEach {
                    L.v(it.toString(), true)
                }
            }

            val beforePut = System.currentTimeMillis()
            rebuildContentRepo.putContentBack(orphans)
            L.d("Put content on reinstall (ms): ${System.currentTimeMillis() - beforePut}")

            // The flag is saved only after putContentBack returns, so if that call throws, the
            // next run repeats the whole rebuild.
            prefs.saveIsBuilt(params)
        }
    }
}
