/*
 * Sends the cleanup-done notification through CleanupNetwork and turns its failures into
 * EngageStatusException subtypes; also looks up stored content by a number through EngageStorage.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.repo.ContentRepository
import com.zaltevo.engage.core.repo.CleanupNetwork
import com.zaltevo.engage.core.util.log.L
import org.koin.core.annotation.Single
import java.net.SocketTimeoutException

@Single
internal class ContentRepositoryImpl(
    private val cleanupNetwork: CleanupNetwork,
    private val db: EngageStorage,
) : ContentRepository {
    override fun notifyCleanupDone(
        context: Context,
        auth: String,
        trackingId: String,
    ) {
        try {
            // auth and trackingId map by position to the key and streamId parameters.
            cleanupNetwork.notifyCleanupDone(context, auth, trackingId)
        } catch (statusEx: EngageStatusException.StatusCodeException) {
            // This catch must stay before the Throwable catch, or status errors would be wrapped
            // and lose their code.
            throw statusEx
        } catch (timeoutEx: SocketTimeoutException) {
            throw EngageStatusException.RequestTimeoutException(timeoutEx.message.orEmpty())
        } catch (t: Throwable) {
            // Only this fallback path logs the error.
            L.e(t)
            t.printStackTrace()
            throw EngageStatusException.UnknownStatusException(t.message.orEmpty())
        }
    }

    override fun loadContent(aNumber: String): EngageContent? {
        return db.getEngageContentForANumber(aNumber)
    }
}
