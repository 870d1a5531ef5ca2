/*
 * Handles a clean push: deletes the contacts tied to the push's program id, tells the server the
 * cleanup is done, and removes the related metadata. execute first stashes an immediate
 * SessionEvent.Status0. It then runs cleanPush, followed by CleanContentUseCase with no cvid for
 * the expired and unsynced sweep. Finally it stores stashed events and uploads immediate ones.
 * cleanPush returns early, skipping both the server notification and the metadata deletion, when
 * permission is missing, a delete fails or the contact component is missing. A failed notification
 * gets one more attempt through tryNotifyFinished, which stashes Status7 if that attempt also
 * fails.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.ContactRepository
import com.zaltevo.engage.core.domain.repo.ContentRepository
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.EventOutcome
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(binds = [CleanPushUseCase::class])
class CleanPushUseCase(
    val cleanApiRepo: ContentRepository,
    val cleanRepo: ContactRepository,
    val permissionRepo: PermissionChecker,
    val compRepo: ComponentRegistry,
    val cleanContentUseCase: CleanContentUseCase,
    val analytics: IAnalyticsManager,
    val prefs: PreferencesStore
) : ExecutorUseCase<CleanPushUseCase.Params, Unit>(ThreadHelper.executor),
    KoinComponent {

    /**
     * Every outcome event in cleanPush is derived from this fixed reason, not from the push
     * content.
     */
    val eventSource: CleanReason = CleanReason.Push

    /**
     * Exceptions from cleanPush and from the sweep are caught separately, so a failed push clean
     * still lets expired data be cleaned and events be stored and uploaded.
     */
    override fun execute(params: Params) {
        analytics.stashImmediateEvent(
            TelemetryEvent(
                params.pushMessage.tid,
                null,
                Event.SessionEvent.Status0(),
                params.deliveryMethod
            )
        )

        try {
            cleanPush(params)
        } catch (e: Throwable) {
            L.e("Error cleaning content", e)
        }

        try {
            // cvid = null skips the targeted pass in CleanContentUseCase, leaving only the expired
            // and unsynced passes; that execute also calls storeStashedEvents itself.
            cleanContentUseCase.execute(
                CleanContentUseCase.CleanContentParams(
                    context = params.context,
                    cvid = null,
                    cleanReason = null
                )
            )
        } catch (e: Exception) {
            L.e("Encountered exception while cleaning expired data", e)
        }

        // Runs last so that events from both cleanPush and the sweep are stored before the
        // immediate upload.
        analytics.storeStashedEvents()
        analytics.uploadImmediateEvents(params.context)
    }

    /**
     * An EngageInternalException from getCvidTidsFor is the only one not caught inside this
     * method; execute logs it.
     */
    @Throws(EngageInternalException::class)
    fun cleanPush(params: Params) {
        // Without a program id nothing is looked up and Status6 is stashed. execute still runs the
        // sweep afterwards.
        if (params.pushMessage.programId.isNullOrEmpty()) {
            L.e("Error. No program id found.")
            analytics.stashEvent(
                TelemetryEvent(
                    params.pushMessage.tid,
                    null,
                    Event.SessionEvent.Status6(),
                    "No Program ID Found"
                )
            )
            return
        }

        // The !! holds because a null or empty program id returned above.
        val cvidTids = cleanRepo.getCvidTidsFor(params.pushMessage.programId!!)
        val cvids = cvidTids.map { it.cvid }

        try {
            val matchingContacts =
                cleanRepo.getContactIdsAndTids(cvids)

            // With no matching contact, NonExistent is stashed once and the loop body never runs,
            // but the server is still notified and the metadata deleted.
            if (matchingContacts.isEmpty()) {
                analytics.stashEvent(
                    TelemetryEvent(
                        tid = params.pushMessage.tid,
                        event = EventOutcome.NonExistent.toEvent(eventSource)
                    )
                )
            }

            for (matchingContact in matchingContacts) {
                val contactId = matchingContact.contactId

                // Checked for each contact, but the first failure uploads immediate events and
                // returns, so the remaining contacts, the server notification and the metadata
                // deletion are all skipped.
                if (!permissionRepo.hasReadContactsPermission(params.context) ||
                    !permissionRepo.hasWriteContactsPermission(params.context)
                ) {
                    analytics.stashEvent(
                        TelemetryEvent(
                            tid = params.pushMessage.tid,
                            event = EventOutcome.NoPermission.toEvent(
                                eventSource
                            )
                        )
                    )
                    L.e("Device does not have contact permission. Clean push failed.")
                    analytics.uploadImmediateEvents(params.context)
                    return
                }

                // A failed delete and a missing contact component both return early, leaving the stored
                // metadata for these cvids untouched.
                if (compRepo.isContactEnabled) {
                    // isContactEnabled has just found the contact component, so the !! holds.
                    val contactDeleted: Boolean =
                        compRepo.getContactComponent()!!
                            .deleteContact(params.context, contactId)
                    if (contactDeleted) {
                        analytics.stashEvent(
                            TelemetryEvent(
                                tid = params.pushMessage.tid,
                                event = EventOutcome.Ok.toEvent(eventSource)
                            )
                        )
                        L.d("Successfully Cleaned Contact.")
                    } else {
                        analytics.stashEvent(
                            TelemetryEvent(
                                tid = params.pushMessage.tid,
                                event = EventOutcome.Unknown.toEvent(eventSource)
                            )
                        )
                        L.e("Number Exists but Cleanup Failed.")
                        analytics.uploadImmediateEvents(params.context)
                        return
                    }
                } else {
                    analytics.stashEvent(
                        TelemetryEvent(
                            tid = params.pushMessage.tid,
                            event = EventOutcome.Unknown.toEvent(eventSource)
                        )
                    )
                    L.e("Number Exists but Cleanup Failed.")
                    analytics.uploadImmediateEvents(params.context)
                    return
                }
            }
            // Reached only when every matching contact was deleted, or when there were none.
            val platformId = prefs.getPlatformIdentifier(params.context)
            try {
                // A null tid is sent as an empty string.
                cleanApiRepo.notifyCleanupDone(
                    params.context,
                    platformId,
                    params.pushMessage.tid ?: ""
                )
                L.d("Notified server successfully.")
            } catch (e: EngageStatusException) {
                logNotifyFailure(e)
                // Positionally, trackingId becomes tid and tid becomes id. isFirstTry keeps its
                // default of false, so tryNotifyFinished makes a single attempt here.
                tryNotifyFinished(
                    NotifyParams(
                        params.context,
                        params.pushMessage.trackingId,
                        params.pushMessage.tid
                    )
                )
            }

            // clean metadata
            try {
                // Runs after the notification whether or not it succeeded, because
                // tryNotifyFinished catches its own failure.
                cleanRepo.deleteMetadata(cvids)
            } catch (e: EngageInternalException) {
                L.e("Error while deleting metadata", e)
            }
        } catch (e: EngageInternalException) {
            // Logged and reported as Status6; the immediate events are still uploaded below.
            L.e("Error while deleteing contacts", e)
            analytics.stashEvent(
                TelemetryEvent(
                    tid = params.pushMessage.tid,
                    event = Event.SessionEvent.Status6()
                )
            )
        }

        analytics.uploadImmediateEvents(params.context)
        analytics.uploadImmediateEvents(params.context)
    }

    /**
     * When isFirstTry is true and the first call fails, the method recurses once with isFirstTry
     * false, so at most two attempts are made. Only the final failure stashes Status7 under
     * params.tid.
     */
    fun tryNotifyFinished(params: NotifyParams) {
        val platformId = prefs.getPlatformIdentifier(params.context)
        try {
            // params.id, not params.tid, is the identifier sent to the server.
            cleanApiRepo.notifyCleanupDone(params.context, platformId, params.id ?: "")
            L.d("Notified server successfully.")
        } catch (e: EngageStatusException) {
            logNotifyFailure(e)
            if (params.isFirstTry) {
                tryNotifyFinished(
                    params.copy(isFirstTry = false)
                )
            } else {
                L.e("Retry failed to notify server of clean api finish.")
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        params.tid, event =
                            Event.SessionEvent.Status7()
                    )
                )
            }
        }
    }

    data class Params(
        val context: Context,
        val pushMessage: PushMessage.DataMessage,
        val deliveryMethod: String
    )

    /**
     * isFirstTry defaults to false, which limits tryNotifyFinished to a single attempt unless a
     * caller sets it to true.
     */
    data class NotifyParams(
        val context: Context,
        val tid: String?,
        val id: String?,
        val isFirstTry: Boolean = false
    )

    companion object {
        /**
         * Only logs; timeouts and status-code failures get their own messages, and the status-code
         * message includes the code.
         */
        fun logNotifyFailure(e: EngageStatusException) {
            when (e) {
                is EngageStatusException.RequestTimeoutException ->
                    L.e("Timeout while notifying server of clean api finish.", e)

                is EngageStatusException.StatusCodeException ->
                    L.e("Failed to notify server of clean api finish. Server code: ${e.statusCode}.")

                else -> L.e("Failed to notify server of clean api finish.", e)
            }
        }
    }
}
