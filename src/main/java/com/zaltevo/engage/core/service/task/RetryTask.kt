/*
 * A WorkManager worker that reads the message held by the content push use case's retry repository
 * and starts the content download for it again. It passes false and the "retry" label as the
 * remaining parameters.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.domain.usecase.ContentPushUseCase
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class RetryTask(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    /**
     * Retries the content download for the message kept by the retry repository.
     */
    override fun doWork(): Result {
        val contentPushUseCase: ContentPushUseCase = get()
        val contentMessage = contentPushUseCase.retryContentDownloadRepo.message
        try {
            // The !! is evaluated inside the try. A null message therefore becomes a logged
            // exception, and the worker still returns success.
            get<ContentPushUseCase>().executeAsync(null, ContentPushUseCase.Params(applicationContext, contentMessage!!, false, "retry"))
        } catch (e: Throwable) {
            L.e("Encountered an error while doing background task.", e)
        }
        return Result.success()
    }
}
