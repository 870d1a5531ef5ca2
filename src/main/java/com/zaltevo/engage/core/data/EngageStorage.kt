/*
 * Declares the storage contract the SDK's data layer codes against. It covers content metadata
 * keyed by cvid, A-numbers and their content, registration statuses, one pending content-download
 * retry push message, telemetry events, and lookups of expired or empty entries as cvid/tid pairs.
 * Every method is declared to throw EngageInternalException, so Java callers must catch it and
 * Kotlin callers should expect it.
 */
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
 * Each implementation must report storage failures as EngageInternalException rather than letting
 * other exceptions escape, because that is the only exception declared on every method.
 */
interface EngageStorage {
    @Throws(EngageInternalException::class)
    fun deleteMetadata(cvids: List<String>)

    @Throws(EngageInternalException::class)
    fun getANumbersWithCVID(cvid: String): ArrayList<String>

    @Throws(EngageInternalException::class)
    fun getEngageContentForANumber(aNumber: String): EngageContent?

    @Throws(EngageInternalException::class)
    fun insertContentDownloadRetryPushMessage(message: PushMessage.ContentMessage)

    /**
     * The nullable return lets callers tell that no retry message is pending.
     */
    @Throws(EngageInternalException::class)
    fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage?

    @Throws(EngageInternalException::class)
    fun insertOrUpdateRegistrationStatus(status: RegistrationStatus)

    @Throws(EngageInternalException::class)
    fun getRegistrationStatuses(): ArrayList<RegistrationStatus>

    @Throws(EngageInternalException::class)
    fun getContactIdsAndTids(cvids: ArrayList<String>): ArrayList<ContactIdAndTid>

    /**
     * The result is a Long id, the same type that insertContent and deleteMetadataByContactId take
     * as contactId.
     */
    @Throws(EngageInternalException::class)
    fun getIdWithANumber(aNumber: String): Long

    @Throws(EngageInternalException::class)
    fun getListOfEmptyNumbers(): ArrayList<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteRegistrationStatusByNumber(number: String)

    @Throws(EngageInternalException::class)
    fun getListOfIdsByCvid(cvid: String): ArrayList<CvidAndTid>

    /**
     * The Boolean result reports the insert's outcome, so callers can branch on it instead of
     * relying on an exception.
     */
    @Throws(EngageInternalException::class)
    fun insertMetadata(metadata: EngageContentMetadata): Boolean

    @Throws(EngageInternalException::class)
    fun insertContent(content: EngageContent, contactId: Long)

    @Throws(EngageInternalException::class)
    fun insertANumber(content: EngageContent)

    @Throws(EngageInternalException::class)
    fun getANumbersEndingWith(postFix: String): ArrayList<String>

    @Throws(EngageInternalException::class)
    fun insertANumbers(programId: String, aNumbers: List<String>)

    /**
     * Takes no argument, so callers cannot choose which retry message it removes.
     */
    @Throws(EngageInternalException::class)
    fun deleteContentDownloadRetryPushMessage()

    @Throws(EngageInternalException::class)
    fun saveTelemetryEvents(events: List<TelemetryEvent>)

    @Throws(EngageInternalException::class)
    fun getListOfExpiredIds(): ArrayList<CvidAndTid>

    @Throws(EngageInternalException::class)
    fun deleteMetadataByContactId(contactId: Long)
}
