/*
 * Deletes device contacts tied to stored cvids and records telemetry for each tid and outcome.
 * execute runs cleanContent, then calls storeStashedEvents, and logs and swallows any Throwable.
 * cleanContent makes up to three passes through cleanContacts, each with its own CleanReason: one
 * for the cvid in the params (if present), one for expired entries and one for unsynced entries.
 * In each pass, cleanContacts stashes one status event per tid. It then checks permissions and
 * deletes each matching contact through the contact component, stashing the outcome. Finally it
 * removes the metadata for all of the pass's cvids.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.ContactRepository
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.EventOutcome
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

/**
 * Registered with Koin as a single instance bound to its own type, so CleanPushUseCase receives
 * this same object.
 */
@Single(binds = [CleanContentUseCase::class])
class CleanContentUseCase(
    val cleanRepo: ContactRepository,
    val permissionRepo: PermissionChecker,
    val compRepo: ComponentRegistry,
    val analytics: IAnalyticsManager
) : ExecutorUseCase<CleanContentUseCase.CleanContentParams, Unit>(ThreadHelper.executor) {

    /**
     * Errors from any pass are only logged; if cleanContent throws, storeStashedEvents is skipped
     * for this run.
     */
    override fun execute(params: CleanContentParams) {
        try {
            cleanContent(params)
            analytics.storeStashedEvents()
        } catch (e: Throwable) {
            L.e("Error cleaning content", e)
        }
    }

    @Throws(EngageInternalException::class)
    fun cleanContent(params: CleanContentParams) {
        // With a null cvid, as CleanPushUseCase passes, only the expired and unsynced passes run.
        params.cvid?.let {
            val cvidTidsToBeCleaned = cleanRepo.getCvidTidsFor(params.cvid)
            cleanContacts(
                params.context,
                params.cleanReason,
                params.kid,
                cvidTidsToBeCleaned
            )
        }
        // Whatever getExpiredCvidTids returns is cleaned under CleanReason.TTL with no kid.
        val expiredCvidTids = cleanRepo.getExpiredCvidTids()
        cleanContacts(params.context, CleanReason.TTL, null, expiredCvidTids)

        // Unsynced entries are cleaned under CleanReason.NoANumbers, which maps to
        // ProcessEvent.Status14 below.
        val unsyncedCvidTids = cleanRepo.getUnsyncedCvidTids()
        cleanContacts(params.context, CleanReason.NoANumbers, null, unsyncedCvidTids)
    }

    /**
     * Events are only stashed here and never stored. Contact lookup and metadata deletion each
     * catch EngageInternalException separately, so a failed lookup still lets the metadata be
     * deleted.
     */
    fun cleanContacts(
        context: Context,
        cleanReason: CleanReason?,
        kid: String?,
        cvidTids: List<CvidAndTid>
    ) {
        val cvids = cvidTids.map { it.cvid }

        // Picks the status event stashed once per tid before any deletion; for example,
        // CleanReason.TTL gives SessionEvent.Status0 and null gives ProcessEvent.Status13.
        val event: Event = when (cleanReason) {
            null -> Event.ProcessEvent.Status13()
            CleanReason.Api -> Event.ProcessEvent.Status11()
            CleanReason.Push -> Event.ProcessEvent.Status0()
            CleanReason.Contacts -> Event.ProcessEvent.Status2()
            CleanReason.Exclude -> Event.ProcessEvent.Status5()
            CleanReason.Notify -> Event.ProcessEvent.Status6()
            CleanReason.Error -> Event.Exception.Status8()
            CleanReason.InvaidTid -> Event.ProcessEvent.Status16()
            CleanReason.ManualClean -> Event.ProcessEvent.Status1()
            CleanReason.NoANumbers -> Event.ProcessEvent.Status14()
            CleanReason.TTL -> Event.SessionEvent.Status0()
            CleanReason.Retry -> Event.SessionEvent.Status5()
            else -> Event.ProcessEvent.Status13()
        }

        // One event per entry in cvidTids, including tids whose cvid matches no contact.
        cvidTids.forEach {
            analytics.stashEvent(
                TelemetryEvent(
                    it.tid,
                    kid,
                    event
                )
            )
        }
        try {
            val matchingContacts =
                cleanRepo.getContactIdsAndTids(cvids)

            for (matchingContact in matchingContacts) {
                val contactId = matchingContact.contactId
                val currTid = matchingContact.tid
                // Permissions are checked again for each contact; without both read and write
                // permission the contact gets a NoPermission outcome and the loop moves on to the
                // next one.
                if (!permissionRepo.hasReadContactsPermission(context) ||
                    !permissionRepo.hasWriteContactsPermission(context)
                ) {
                    analytics.stashEvent(
                        TelemetryEvent(
                            currTid,
                            kid,
                            EventOutcome.NoPermission.toEvent(
                                cleanReason
                            )
                        )
                    )
                    continue
                }

                // A missing contact component counts as a failed delete and is reported as NonExistent, the
                // same as deleteContact returning false.
                val anyCleanFailed = if (compRepo.isContactEnabled) {
                     !compRepo.getContactComponent()!!.deleteContact(context, contactId)
                } else { true }

                // Outcome events use the pass's cleanReason, so the expired pass reports TTL
                // outcomes.
                if (anyCleanFailed) {
                    analytics.stashEvent(
                        TelemetryEvent(
                            currTid,
                            kid,
                            EventOutcome.NonExistent.toEvent(cleanReason)
                        )
                    )
                } else {
                    analytics.stashEvent(
                        TelemetryEvent(
                            currTid,
                            kid,
                            EventOutcome.Ok.toEvent(cleanReason)
                        )
                    )
                }
            }
        } catch (e: EngageInternalException) {
            L.e("Error while deleting contacts", e)
        }

        // clean metadata
        try {
            // Runs even when the contact step threw, and removes metadata for every cvid of the
            // pass whether or not its contact was deleted.
            cleanRepo.deleteMetadata(cvids)
        } catch (e: EngageInternalException) {
            L.e("Error while deleting metadata", e)
        }
    }

    /**
     * kid is attached only to the events of the cvid pass, because the expired and unsynced passes
     * pass null.
     */
    data class CleanContentParams(
        val context: Context,
        val cvid: String?,
        val cleanReason: CleanReason?,
        val kid: String? = null
    )
}
