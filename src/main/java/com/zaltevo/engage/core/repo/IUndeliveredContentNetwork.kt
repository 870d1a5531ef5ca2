package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.EngageError
import java.net.SocketTimeoutException

interface IUndeliveredContentNetwork {
    /**
     * Nullable list; callers must handle null separately from an empty list.
     */
    @Throws(SocketTimeoutException::class, EngageError::class)
    fun getUndeliveredContents(pushToken: String, apiKey: String): List<String>?
}
