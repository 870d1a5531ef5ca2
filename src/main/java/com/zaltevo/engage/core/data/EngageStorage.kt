package com.zaltevo.engage.core.data

import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.EngageInternalException

/**
 * Every method declares EngageInternalException, so callers from Java must catch it and Kotlin
 * callers should expect it too.
 */
interface EngageStorage {
    @Throws(EngageInternalException::class)
    fun deleteAllByIds(ids: List<String>)

    @Throws(EngageInternalException::class)
    fun getIdsByKey(engageKey: String): ArrayList<String>

    @Throws(EngageInternalException::class)
    fun getContentByKey(engageKey: String): EngageContent?

    @Throws(EngageInternalException::class)
    fun saveState(message: PushMessage.ContentMessage)

    @Throws(EngageInternalException::class)
    fun getState(): PushMessage.ContentMessage?

    @Throws(EngageInternalException::class)
    fun saveConfig(config: RegistrationStatus)

    @Throws(EngageInternalException::class)
    fun getAllContents(): ArrayList<EngageContent>

    @Throws(EngageInternalException::class)
    fun updateContentList(contents: ArrayList<EngageContent>): ArrayList<EngageContent>

    @Throws(EngageInternalException::class)
    fun getIdFromEngageKey(engageKey: String): Long

    /**
     * Unlike the other list getters this may return null, so callers must handle both null and an
     * empty list.
     */
    @Throws(EngageInternalException::class)
    fun getAllMetadata(): ArrayList<EngageContentMetadata>?

    @Throws(EngageInternalException::class)
    fun deleteByKey(engageKey: String)

    @Throws(EngageInternalException::class)
    fun getContentFromEngageKey(engageKey: String): ArrayList<EngageContent>

    /**
     * Accepts null metadata, so callers can pass an absent lookup result straight in.
     */
    @Throws(EngageInternalException::class)
    fun isMetadataValid(metadata: EngageContentMetadata?): Boolean

    /**
     * Same as saveContent, except the caller supplies the time value that is stored.
     */
    @Throws(EngageInternalException::class)
    fun saveContentWithTime(content: EngageContent, time: Long)

    @Throws(EngageInternalException::class)
    fun saveContent(content: EngageContent)

    @Throws(EngageInternalException::class)
    fun getTagsForKey(engageKey: String): ArrayList<String>

    @Throws(EngageInternalException::class)
    fun saveTagsForKey(engageKey: String, tags: List<String>)

    @Throws(EngageInternalException::class)
    fun clearAll()

    @Throws(EngageInternalException::class)
    fun saveTelemetryEvents(events: List<TelemetryEvent>)

    @Throws(EngageInternalException::class)
    fun getAllTelemetryEvents(): ArrayList<TelemetryEvent>

    @Throws(EngageInternalException::class)
    fun deleteContent(id: Long)
}
