package com.zaltevo.engage.core.domain.repo

import androidx.annotation.WorkerThread
import java.net.SocketTimeoutException

/**
 * Results come back two ways: a server answer goes to onSuccess or onFailure, while timeouts and
 * other errors are thrown, so callers must handle both.
 */
internal interface ICleanPushRepo {
    /**
     * Notify the server that we have completed cleaning.
     *
     * @param doneUrl the done/verify endpoint, provided in the push message.
     * @param jwt auth token, also provided in the push message.
     * @param onSuccess execution flow to perform when done cleaning
     * @param onFailure execution flow to perform if done cleaning didn't complete,
     * receives the server code and message
     *
     */
    @WorkerThread
    @Throws(SocketTimeoutException::class, Throwable::class)
    fun notifyCleaningDone(
        doneUrl: String,
        jwt: String,
        onSuccess: () -> Unit,
        onFailure: (Int, String) -> Unit
    )

}
