package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.repo.IComponentRepo
import com.zaltevo.engage.core.domain.repo.IContentSaveRepo
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.Reason
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L

class ContentSaveUseCase(
    private val contentRepo: IContentSaveRepo,
    private val compRepo: IComponentRepo,
    private val cleanContentUseCase: ContentCleanUseCase,
    private val analytics: IAnalyticsManager
) : SyncOrAsyncUseCase<ContentSaveUseCase.Params, Unit>(Globals.THREAD_POOL) {
    class Params(val context: Context, val engageContent: EngageContent)

    private fun squashContent(context: Context, cvid: String) {
        cleanContentUseCase.executeSync(
            ContentCleanUseCase.Params(context, cvid, Reason.Clean.Squash, null)
        )
    }

    private fun cleanExpiredContent(context: Context) {
        cleanContentUseCase.executeSync(
            ContentCleanUseCase.Params(context, null, Reason.Clean.TTL, null)
        )
    }
    /**
     * Create contact for a given [content], and place in db
     * Also remove existing contacts that share the same CVID (aka squashing messages)
     */
    @Synchronized
    private fun processContentPush(context: Context, content: EngageContent) {
        // Delete any expired or stale messages
        cleanExpiredContent(context)

        // Grab all numbers with this CVID, then squash existing messages with this CVID
        val firstPassOldNumbers: List<String> = contentRepo.getANumbersWithCVID(content.metadata.cvid).orEmpty().filterNotNull()
        // Squash only after reading the old numbers, since squashing removes the stored content
        // for this CVID and its numbers would otherwise be lost from the merged record.
        squashContent(context, content.metadata.cvid)

        // Create a new EngageContent with:
        // - all the same metadata and content
        // - aNumbers from new and old numbers, deduped
        val consolidatedNewContent = EngageContent(
            content.metadata,
            content.content,
            content.variables,
            content.aNumbers.filterNotNull().plus(firstPassOldNumbers).distinct()
        )

        putNewContent(
            context,
            consolidatedNewContent
        )
    }

    /**
     * Response SDK flow to save contact into persistence
     */
    private fun putNewContent(context: Context, content: EngageContent) {
        // Stays -1 when there is no contact, the contact component is missing or creation fails;
        // that value is what gets saved below.
        var newContactId: Long = -1L
        try {
            // Store metadata record, then write the new set of numbers
            contentRepo.saveContentMetadata(content.metadata)
            contentRepo.saveANumbers(content)

            if (content.contact != null) {
                L.d("Creating contact")
                if (!compRepo.hasContactComp()) {
                    // Caught below, so the content is still saved, just without a contact ID.
                    throw Exception("Contact Component is not initialized")
                }

                val contactComponent = compRepo.getContactComp()!!
                val contactInfo = contactComponent.createContact(context, content, analytics)
                analytics.storeStashedEvents()
                analytics.uploadImmediateEvents(context)
                newContactId = contactInfo.first
                // Remove the contacts that the new one replaces
                for (contactId in contactInfo.second) {
                    // Each replaced contact loses both its phone contact and its metadata record,
                    // keyed by the same ID.
                    contactComponent.deleteContact(context, contactId)
                    contentRepo.deleteMetadataByContactID(contactId)
                }
            } else {
                L.i("Contact info doesn't exist and won't be created")
            }
        } catch (e: Exception) {
            L.e("Contact couldn't be created, reason: ${e.message}")
        } finally {
            // Runs even when contact creation throws, so the content is always persisted, with -1
            // as the contact ID on failure.
            contentRepo.saveContentWithContactID(content, newContactId)
        }

    }

    override fun buildUseCase(params: Params) {
        val startTime = System.currentTimeMillis()
        // The application context is passed on so nothing below holds an Activity context.
        processContentPush(params.context.applicationContext, params.engageContent)
        val duration = System.currentTimeMillis() - startTime
        L.d("Put content (ms): $duration")
    }
}
