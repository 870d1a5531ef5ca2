package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.repo.ComponentRegistry
import com.zaltevo.engage.core.domain.repo.EngageContentRepository
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single

/**
 * Saves incoming content and its contact on the worker executor. Each save first removes expired
 * content and any stored content with the same cvid.
 */
@Single
internal class SaveContentUseCase(
    private val contentRepo: EngageContentRepository,
    private val compRepo: ComponentRegistry,
    private val cleanContentUseCase: CleanContentUseCase,
    private val analytics: IAnalyticsManager,
): ExecutorUseCase<SaveContentUseCase.Params, Unit>(ThreadHelper.workerExecutor()) {
    override fun execute(params: Params) {
        executeWithParams(params)
    }

    /**
     * Errors after the first save are logged and swallowed. The finally step always stores the
     * content with a dcid, which stays -1 when no contact was created or creation failed.
     */
    private fun syncContacts(context: Context, content: EngageContent) {
        var dcid = -1L
        try {
            contentRepo.saveMetadata(content.metadata)

            contentRepo.saveANumbersOf(content)

            if(content.contact != null) {
                L.d("Creating contact")
                if (!compRepo.isContactEnabled) {
                    throw Exception("Contact Component is not initialized")
                }
                compRepo.getContactComponent()!!.run {
                    val result = createContact(context, content, analytics)
                    analytics.storeStashedEvents()
                    analytics.uploadImmediateEvents(context)

                    // Ids in result.second are removed both as contacts and as stored content.
                    dcid = result.first
                    result.second.forEach {
                        deleteContact(context, it.toLong())
                        contentRepo.deleteContentByContactId(it.toLong())
                    }
                }

            } else {
                L.i("Contact info doesn't exist and won't be created")
            }
        } catch (e: Exception) {
            L.e("Contact couldn't be created, reason: ${e.message}")
        } finally {
            contentRepo.saveContentForContact(content, dcid)
        }
    }

    private fun executeWithParams(params: Params) {
        val start = System.currentTimeMillis()

        val context = params.context.applicationContext
        val content = params.engageContent

        // One save at a time per instance. The numbers for this cvid are read before the Squash clean
        // deletes them, since reading afterwards would find none. They are merged into aNumbers
        // with nulls dropped and duplicates removed, e.g. [a, null] plus [a, b] gives [a, b].
        synchronized(this) {
            // Cleanup any expired content.
            cleanContentUseCase.execute(
                CleanContentUseCase.CleanContentParams(
                    context = context,
                    cvid = null,
                    cleanReason = CleanReason.TTL
                )
            )

            // Grab what is already stored for the same cvid so it is merged into the new content.
            val existingANumbers = contentRepo.getANumbersFor(content.metadata.cvid)

            // Squash the stored content with the same cvid; the new content replaces it.
            cleanContentUseCase.execute(
                CleanContentUseCase.CleanContentParams(
                    context = context,
                    cvid = content.metadata.cvid,
                    cleanReason = CleanReason.Squash
                )
            )

            // Save the content, merged with the previously stored entries, and create its contact.
            syncContacts(
                context,
                EngageContent(
                    metadata = content.metadata,
                    content = content.content,
                    variables = content.variables,
                    aNumbers = content.aNumbers.filterNotNull()
                        .plus(existingANumbers)
                        .distinct(),
                )
            )
        }

        // The measured time includes any wait for the lock.
        val end = System.currentTimeMillis()

        L.d("Saving content took ${end - start} ms")
    }

    data class Params(val context: Context, val engageContent: EngageContent)
}
