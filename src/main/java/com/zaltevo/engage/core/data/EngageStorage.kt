package com.zaltevo.engage.core.data

import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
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
    fun getAllContents(): ArrayList<RegistrationStatus>

    @Throws(EngageInternalException::class)
    fun updateContentList(contents: ArrayList<String>): ArrayList<ContactIdAndTid>

    @Throws(EngageInternalException::class)
    fun getIdFromEngageKey(engageKey: String): Long

    @Throws(EngageInternalException::class)
    fun getAllMetadata(): ArrayList<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteByKey(engageKey: String)

    @Throws(EngageInternalException::class)
    fun getContentFromEngageKey(engageKey: String): ArrayList<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun isMetadataValid(metadata: EngageContentMetadata): Boolean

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
    fun getAllTelemetryEvents(): ArrayList<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteContent(id: Long)
}
