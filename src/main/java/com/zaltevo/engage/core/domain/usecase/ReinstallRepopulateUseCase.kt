package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.ConnectionCategory
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.OrphanContactRepository
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

@Single(binds = [ReinstallRepopulateUseCase::class])
class ReinstallRepopulateUseCase(
    val prefs: PreferencesStore,
    val componentRepo: ComponentRegistry,
    val permissionUseCase: CheckPermissionUseCase,
    val rebuildContentRepo: OrphanContactRepository
) : UseCase<Context, Unit>(ThreadHelper.executor) {

    override fun execute(params: Context) {
        repopulateOrphans(params)
    }

    /**
     * This is an interesting edge case that needs to be addressed in the event of a re-install.
     * If a user has a lot of engage contacts stored on their device we want to be able to
     * re-populate their database with the content associated with the contact.
     *
     * This check should only be done once, immediately after installation.
     */
    fun repopulateOrphans(context: Context) {
        // saveIsBuilt is the last step, so if anything before it throws, the repopulation is tried
        // again on a later run.
        if (prefs.getIsBuilt(context)) {
            return
        }

        // The CONTACT check requires isContactEnabled plus read and write contacts permission before
        // getContactComponent() is dereferenced below.
        if (!permissionUseCase(
                CheckPermissionUseCase.PermissionParams(
                    context,
                    ConnectionCategory.CONTACT
                )
            )
        ) {
            return
        }

        val orphans = componentRepo.getContactComponent()!!.onCleanInstall(context)
        L.v("--ORPHANS---", true)
        for (s in orphans) {
            L.v(s.toString(), true)
        }
        // The timing covers only the reporting step, not the orphan lookup or its logging.
        val startAll = System.currentTimeMillis()

        rebuildContentRepo.reportOrphanContacts(orphans)

        L.d(
            "Re-populating the database after reinstall took " + (System.currentTimeMillis() - startAll) + " ms"
        )
        // Reached only after reportOrphanContacts returns without throwing.
        prefs.saveIsBuilt(context)
    }
}
