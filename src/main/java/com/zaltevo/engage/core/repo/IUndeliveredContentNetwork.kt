package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.EngageError
import java.net.SocketTimeoutException

interface IUndeliveredContentNetwork {
    /**
     * A failed request throws; an empty backlog gives an empty list.
     */
    @Throws(SocketTimeoutException::class, EngageError::class)
    fun getUndeliveredContents(pushToken: String?, apiKey: String?): List<String>
}
