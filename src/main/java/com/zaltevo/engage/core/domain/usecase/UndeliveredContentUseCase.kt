/*
 * Fetches content not yet delivered for the saved token and API key. Each item is turned into a
 * push message, and only content messages are passed on to ContentPushUseCase; other message kinds
 * are skipped.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.IUndeliveredContentRepo
import com.zaltevo.engage.core.repo.IPreferences
import com.zaltevo.engage.core.util.log.L

class UndeliveredContentUseCase internal constructor(
    private val contentRepo: IUndeliveredContentRepo,
    private val pushActionUseCase: PushMessageActionUseCase,
    private val contentPushUseCase: ContentPushUseCase,
    private val prefs: IPreferences
) : SyncUseCase<Context, Unit>(){

    override fun execute(params: Context) {
        try {
            val result = contentRepo.getUndeliveredContents(prefs.getToken(params), prefs.getAPIKey(params))

            result.forEach { undelivered ->
                val message = pushActionUseCase.execute(undelivered)
                if (message is PushMessage.ContentMessage)
                    contentPushUseCase.execute(ContentPushUseCase.Params(params, message))
            }
        } catch (e: EngageError) {
            L.e(e)
        }
    }
}
