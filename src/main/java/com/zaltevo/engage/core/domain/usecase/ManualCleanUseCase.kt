/*
 * Cleans the stored content for one calling number and records telemetry about it. execute is
 * normally queued on ThreadHelper.executor through executeAsync. It resolves the contact and
 * content for the number, stashes a ContentCleared event and calls deleteContactAndStash. That
 * method checks permissions, deletes the device contact through deleteContactIfPresent and then
 * removes the stored content by contact id. Only when this first stage finishes without returning
 * early does execute run CleanContentUseCase, store the stashed events and upload the immediate
 * events, so every early return leaves its stashed events unsent by this call.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.HashUtils
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.ContactRepository
import com.zaltevo.engage.core.domain.repo.ContentRepository
import com.zaltevo.engage.core.domain.repo.EngageContentRepository
import com.zaltevo.engage.core.domain.repo.PermissionChecker
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(binds = [ManualCleanUseCase::class])
class ManualCleanUseCase(
    val cleanRepo: ContactRepository,
    val cleanApiRepo: ContentRepository,
    val saveContentRepo: EngageContentRepository,
    val permissionRepo: PermissionChecker,
    val compRepo: ComponentRegistry,
    val cleanContentUseCase: CleanContentUseCase,
    val analytics: IAnalyticsManager,
    val prefs: PreferencesStore
) : ExecutorUseCase<ManualCleanUseCase.CleanParams, Unit>(ThreadHelper.executor), KoinComponent {

    /**
     * Performs a manual clean. This looks up the content for the a-number, then tries to delete the associated contact.
     * CleanContentUseCase will then be run to ensure the clean is complete.
     */
    override fun execute(params: CleanParams) {
        var contactId: Long? = null
        var tid = ""
        try {
            contactId = cleanRepo.getIdWithANumber(params.aNumber)

            // A -1 from getIdWithANumber means no contact matched, and returning here also skips
            // CleanContentUseCase and the upload.
            if (contactId == -1L) {
                L.e("Unable to Clean: No contact found for aNumber")
                return
            }

            // The return inside run exits execute itself, not just the lambda, when loadContent
            // gives null.
            val content = cleanApiRepo.loadContent(params.aNumber) ?: run {
                L.e("Unable to Clean: No content found for aNumber")
                return
            }

            // The looked-up id is replaced by the id stored with the content. A null there becomes
            // -1 on the delete call, and deleteContactAndStash reports that as a possible orphan.
            contactId = content.contact?.id

            tid = content.metadata.tid

            // This is stashed as an immediate event before the delete, so it is recorded whatever
            // the delete outcome.
            analytics.stashImmediateEvent(
                TelemetryEvent(tid, null, Event.Clean.ContentCleared(), params.deliveryMethod)
            )
            deleteContactAndStash(params.context, contactId ?: -1L, tid)

        } catch (e: EngageInternalException) {
            L.e("Unable to Clean: Engage Internal Exception: ${e.message}")
            return
        } catch (e: Exception) {
            L.e("Unable to Clean: Exception Found: ${e.message}")
            return
        }

        try {
            // Runs with null for both optional parameters. A failure here is only logged, so the
            // stored and uploaded events still go out.
            cleanContentUseCase.execute(
                CleanContentUseCase.CleanContentParams(
                    params.context, null, null)
            )

        } catch (e: Exception) {
            L.e("Encountered exception while cleaning expired data", e)
        }

        analytics.storeStashedEvents()
        analytics.uploadImmediateEvents (params.context)
    }

    /**
     * Deletes the raw contact and the associated stored metadata. Also stashes an analytics event
     * based on the status of the operation.
     */
    fun deleteContactAndStash(context: Context, id: Long, tid: String) {
        // The checks run in order: contact permissions, a usable id, the device delete, then
        // removal of the stored content. Each failed check stashes its own event and stops.
        try {
            // Both read and write contacts permission are required; missing either one is
            // reported as an OverlayPermission event.
            if (!permissionRepo.hasReadContactsPermission(context) || !permissionRepo.hasWriteContactsPermission(context)) {
                L.e("Unable to Clean: No contact permission.")
                analytics.stashEvent(
                    TelemetryEvent(tid, null,
                    Event.Clean.OverlayPermission()))
                return
            }

            // -1 arrives when the content held no contact id, meaning content exists without a
            // contact to remove.
            if (id == -1L) {
                L.d(
                    "No or invalid contact ID found. No contact but engage content exists? Possible Orphan"
                )
                analytics.stashEvent(
                    TelemetryEvent(
                        tid, null,
                        Event.Clean.NoComponent(), "Possible Orphan. No ContactID in Content."
                    )
                )
                return
            }

            // This is false only when the contact component is disabled or its deleteContact
            // reports failure. The event detail tells those two cases apart by isContactEnabled.
            if (!deleteContactIfPresent(id, context)) {
                L.e("Unable to Clean: Number does not exist.")
                analytics.stashEvent(
                    TelemetryEvent(
                        tid, null,
                        Event.Clean.ComponentNoContact(),
                        if (!compRepo.isContactEnabled) "No Contact Component" else "Contact Deletion Failure"
                    )
                )
                return
            }

            L.d("Manual Clean Successful")
            analytics.stashEvent(
                TelemetryEvent(
                    tid, null,
                    Event.Clean.ContentRemovedSuccess()
                )
            )
            try {
                // Stored content is removed only after the device contact was deleted or found
                // absent. An EngageInternalException here is logged and leaves the success event
                // in place.
                saveContentRepo.deleteContentByContactId(id)
            } catch (e: EngageInternalException) {
                L.e("Error while deleting metadata", e)
            }

        } catch (e: EngageInternalException) {
            // Exceptions from the permission checks or the contact component are all stashed as
            // NoComponent here. So are non-Engage exceptions from content removal, and in that
            // case a success event was already stashed.
            L.e("Unable to Clean: Error while deleting contacts.")
            analytics.stashEvent(
                TelemetryEvent(
                    tid, null,
                    Event.Clean.NoComponent()
                )
            )
        } catch (e: Exception) {
            L.e("Unable to Clean: Unknown Error: ${e.message}")
            analytics.stashEvent(
                TelemetryEvent(
                    tid, null,
                    Event.Clean.NoComponent()
                )
            )
        }
    }

    /**
     * Helper method that attempts to delete the raw contact from the device.
     * If the contact doesn't exist, this will return true as no contact is there to be deleted anyways.
     */
    fun deleteContactIfPresent(id: Long, context: Context): Boolean {
        // isContactEnabled guards the !! dereferences of getContactComponent below.
        if (compRepo.isContactEnabled) {
            // A getRawContactId result of -1 is taken to mean the contact is not on the device.
            val exists =
                compRepo.getContactComponent()!!.getRawContactId(id, context) != -1L
            if (exists) {
                return compRepo.getContactComponent()!!.deleteContact(context, id)
            } else {
                // We can treat this as success because even if the user manually deletes the contact,
                // this case should return `true`.
                L.d("Contact does not exist. User may have already deleted it.")
                // An absent contact counts as cleaned, so the caller still removes the stored
                // content.
                return true
            }
        } else {
            L.e("Engage contact component doesn't exist. Cannot proceed with clean.")
            return false
        }
    }

    class CleanParams {
        val context: Context
        val aNumber: String
        val deliveryMethod: String

        constructor(context: Context, aNumber: String, deliveryMethod: String) {
            this.context = context
            this.aNumber = aNumber
            this.deliveryMethod = deliveryMethod
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || this.javaClass != o.javaClass) return false

            val params = o as CleanParams

            if (context != params.context) return false
            if (aNumber != params.aNumber) return false
            return if (deliveryMethod != params.deliveryMethod) false else true
        }

        override fun hashCode(): Int {
            // Built from the same three fields that equals compares, so params that compare equal
            // give the same hash.
            return HashUtils.combine(aNumber, context.hashCode() * 31, 31) + deliveryMethod.hashCode()
        }

        override fun toString(): String {
            return "Params(context=$context, aNumber=$aNumber, deliveryMethod=$deliveryMethod)"
        }
    }
}
