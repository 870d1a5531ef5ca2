/*
 * Downloads pushed content and reports finished downloads through IPushNetwork, with each
 * operation offered twice under different error contracts. The non-null pair goes through
 * withStatusException and throws EngageStatusException variants, keeping the HTTP code from
 * FailedResponse. The nullable pair asserts its arguments non-null and throws EngageError
 * subtypes.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context

import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.repo.IContentPushRepo
import com.zaltevo.engage.core.domain.repo.TokenRepository
import com.zaltevo.engage.core.repo.IPushNetwork
import com.zaltevo.engage.core.util.log.L

import java.net.SocketTimeoutException

/**
 * Represents the repository implementation for downloading pushed Engage content. As the Koin
 * line's [TokenRepository], fetchContent downloads the content and reportDownloadStatus reports
 * to the done URL; their failures are EngageStatusException, keeping the HTTP status.
 *
 * @property network used to download content and report finished downloads
 */
internal class ContentPushRepoImpl(val network: IPushNetwork) : IContentPushRepo, TokenRepository {
    override fun fetchContent(getUrl: String, jwt: String, dpi: Int): String? =
        withStatusException { network.downloadContent(getUrl, jwt, dpi) }

    override fun reportDownloadStatus(context: Context, doneUrl: String, jwt: String, responseCode: String) =
        withStatusException { network.notifyContentDownloaded(context, doneUrl, jwt, responseCode) }

    /**
     * The order of the catches decides the mapping. A timeout becomes RequestTimeoutException, and
     * a FailedResponse keeps its code in StatusCodeException. Anything else, such as a
     * NullPointerException, becomes UnknownStatusException. A null message becomes an empty
     * string.
     */
    private inline fun <T> withStatusException(request: () -> T): T = try {
        request()
    } catch (ex: SocketTimeoutException) {
        throw EngageStatusException.RequestTimeoutException(ex.message.orEmpty())
    } catch (ex: EngageError.FailedResponse) {
        throw EngageStatusException.StatusCodeException(ex.message.orEmpty(), ex.code)
    } catch (ex: Throwable) {
        throw EngageStatusException.UnknownStatusException(ex.message.orEmpty())
    }

    @Throws(EngageError::class)
    override fun downloadContent(getUrl: String?, jwt: String?, dpi: Int): String? {
        return try {
            // The !! assertions run inside the try, so a null argument comes out as
            // EngageError.OtherError rather than as a bare NullPointerException.
            network.downloadContent(getUrl!!, jwt!!, dpi)
        } catch (ex: SocketTimeoutException) {
            throw EngageError.ConnectionTimeout(ex.message)
        } catch (ex: Throwable) {
            throw EngageError.OtherError(ex.message)
        }
    }

    @Throws(EngageError::class)
    override fun notifyContentDownloaded(
        context: Context?,
        doneUrl: String?,
        jwt: String?,
        responseCode: String?
    ) {
        try {
            network.notifyContentDownloaded(
                context!!,
                doneUrl!!,
                jwt!!,
                responseCode!!
            )
        } catch (ex: SocketTimeoutException) {
            throw EngageError.ConnectionTimeout(ex.message)
        } catch (ex: Throwable) {
            // The original exception is logged here because only its message is passed on to
            // OtherError.
            L.e(ex)
            ex.printStackTrace()
            throw EngageError.OtherError(ex.message)
        }
    }
}
