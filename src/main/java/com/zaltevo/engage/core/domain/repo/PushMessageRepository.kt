/*
 * Exposes one nullable ContentMessage slot, with save and clear operations.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.PushMessage

interface PushMessageRepository {
    val message: PushMessage.ContentMessage?

    fun saveMessage(message: PushMessage.ContentMessage)

    fun clearMessage()
}
