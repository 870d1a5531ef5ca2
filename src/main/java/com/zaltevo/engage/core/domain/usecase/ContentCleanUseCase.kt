/*
 * Removes stored content and its device contacts in three passes: for one program ID when one is
 * given, then for expired content, then for empty numbers. Each pass gets CvidAndTid pairs from
 * the clean repository, stashes a clean event per pair, deletes the linked contacts, and then
 * deletes the program IDs. Every contact deletion also stashes an outcome event. The stashed
 * events are stored only after all passes finish.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IContentCleanRepo
import com.zaltevo.engage.core.domain.repo.IPermissionRepo
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.Reason
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L

open class ContentCleanUseCase internal constructor(
    private val cleanRepo: IContentCleanRepo,
    private val permissionRepo: IPermissionRepo,
    private val compRepo: IComponentRepo,
    private val analytics: IAnalyticsManager
) : SyncOrAsyncUseCase<ContentCleanUseCase.Params, Unit>(Globals.THREAD_POOL) {

    /**
     * Any Throwable from the passes is logged and swallowed, which also skips storeStashedEvents,
     * so events stashed before the failure are not stored here.
     */
    override fun buildUseCase(params: Params) {
        try {
            cleanContent(params)
            analytics.storeStashedEvents()
        } catch (throwable: Throwable) {
            L.e("Error cleaning content", throwable)
        }
    }

    private fun cleanContent(params: Params) {
        // Only the program-specific pass depends on cvid; the expired and empty-number passes run
        // on every call.
        if (params.cvid != null) {
            cleanContentByProgramID(params)
        }
        cleanExpiredContent(params.context)
        cleanEmptyNumbers(params.context)
    }

    private fun cleanContentByProgramID(params: Params) {
        // The non-null assertion relies on the cvid check in cleanContent, which is the only
        // caller.
        val listOfIds = cleanRepo.getIDsByProgramID(params.cvid!!)
        deleteContactsAndContents(params.context, listOfIds, params.cleanReason,params.kid)
    }

    private fun cleanExpiredContent(context: Context) {
        val listOfIds = cleanRepo.getIDsOfExpiredContent()
        // Automatic passes have no kid, so their telemetry events carry null for it.
        deleteContactsAndContents(context, listOfIds, Reason.Clean.TTL ,null)
    }

    private fun cleanEmptyNumbers(context: Context) {
        val listOfIds = cleanRepo.getIDsOfEmptyNumber()
        deleteContactsAndContents(context, listOfIds, Reason.Clean.NoANumbers ,null)
    }

    private fun deleteContactsAndContents(
        context: Context,
        listOfIds: List<CvidAndTid>,
        reason: Reason.Clean?,
        kid:String?
    ) {
        val listOfProgramIds = listOfIds.map { it.cvid }
        // Clean events are stashed before any deletion, so every returned ID gets one even if the
        // later deletes fail.
        sendEventsForReason(listOfIds, reason ,kid)
        deleteContactsByProgramIDs(listOfProgramIds, context, reason, kid)
        // EngageInternalException is logged here, but other exceptions reach buildUseCase and stop
        // the remaining passes.
        try {
            cleanRepo.deleteProgramIDs(listOfProgramIds)
        } catch (e: EngageInternalException) {
            L.e("Error while deleting metadata", e)
        }
    }

    private fun deleteContactsByProgramIDs(
        ids: List<String>,
        context: Context,
        reason: Reason.Clean?,
        kid: String?
    ) {
        try {
            cleanRepo.getContactIdsAndTidsByProgramID(ids).forEach {
                val contactId = it.contactId
                val tid = it.tid
                // Permissions are checked for each contact, so a permission change partway through
                // the loop affects the remaining contacts.
                if (permissionRepo.hasReadContact(context) &&
                    permissionRepo.hasWriteContact(context)
                ) {
                    // If no contact component exists, the expression short-circuits to false and
                    // the contact is reported as NonExistent.
                    val wasDeleted =
                        compRepo.hasContactComp() && compRepo.getContactComp()!!.deleteContact(
                            context,
                            contactId
                        )
                    if (wasDeleted) {
                        analytics.stashEvent(TelemetryEvent(tid, kid, Reason.ContactDelete.Ok.getTelemetryEvent(reason)))
                    } else {
                        analytics.stashEvent(TelemetryEvent(tid, kid, Reason.ContactDelete.NonExistent.getTelemetryEvent(reason)))
                    }
                } else {
                    analytics.stashEvent(TelemetryEvent(tid, kid, Reason.ContactDelete.NoPermission.getTelemetryEvent(reason)))
                }
            }
        } catch (e: EngageInternalException) {
            L.e("Error while deleting contacts", e)
        }
    }

    private fun sendEventsForReason(listOfIds: List<CvidAndTid>, reason: Reason.Clean?, kid: String?) {
        // A null reason, possible only in the program-ID pass, falls back to OkUnknownReason.
        val event = reason?.telemetryEvent ?: Event.Clean.OkUnknownReason()
        listOfIds.forEach {
            analytics.stashEvent(TelemetryEvent(it.tid, kid, event))
        }
    }

    /**
     * A null cvid skips the program-ID pass; cleanReason and kid are used only by that pass.
     */
    class Params constructor(val context: Context,
                             val cvid: String?,
                             val cleanReason: Reason.Clean?,
                             val kid:String?)
}
