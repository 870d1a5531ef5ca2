/*
 * Declares the storage contract for content metadata keyed by cvid and tid, A-number to content
 * mappings, encoded telemetry events, a content-download retry push message and registration
 * statuses. TokenLocalImpl treats a non-empty registration status list as meaning some number is
 * verified.
 */
package com.zaltevo.engage.core.data

import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.service.analytics.TelemetryEvent

interface IDatabase {
    fun getListOfExpiredIds(): List<CvidAndTid>
    fun getListOfExpiredIdsByCvid(cvid: String): List<CvidAndTid>
    fun getListOfIdsByCvid(cvid: String): List<CvidAndTid>
    fun getListOfIdsBySpid(spid: String): List<CvidAndTid>

    /**
     * Unlike the other list lookups, this one may return null, so callers must handle both null
     * and an empty list.
     */
    fun getAllMetadata(): List<CvidAndTid>?
    fun getContactIdsAndTids(ids: List<String>): List<ContactIdAndTid>
    fun deleteMetadata(ids: List<String>)
    fun getEngageContentForANumber(aNumber: String): EngageContent?
    fun getANumbersEndingWith(postFix: String): List<String>
    fun getANumbersWithCVID(cvid: String): List<String>
    fun insertMetadata(engageContent: EngageContent)
    /**
     * This overload returns a Boolean result, while the EngageContent overload returns nothing.
     */
    fun insertMetadata(engageMetadata: EngageContentMetadata): Boolean
    fun insertANumbers(programId: String, aNumbers: List<String>)
    fun insertANumber(engageContent: EngageContent)
    fun getIdWithANumber(aNumber: String): Long
    fun getContactIdByContent(engageContent: EngageContent): Long
    fun insertContent(engageContent: EngageContent, contactId: Long)
    fun deleteMetadataByContactId(contactId: Long)
    fun deleteANumberMappingsAndContent(id: Long)
    fun getListOfEmptyNumbers(): List<CvidAndTid>
    fun insertAnalyticEvents(events: List<TelemetryEvent>)
    /**
     * Analytic events are stored as encoded strings and are looked up and deleted by the timestamp
     * they were fired at.
     */
    fun deleteAnalyticEventFiredAt(timestamp: Long)
    fun getEncodedAnalyticEventFiredAt(timestamp: Long): String?
    fun getAllEncodedAnalyticEvents(): List<String>
    fun deleteAllAnalyticEvents()

    /**
     * Get, insert and delete take no key, so the retry message is handled as a single slot.
     */
    fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage?
    fun insertContentDownloadRetryPushMessage(message: PushMessage.ContentMessage)
    fun deleteContentDownloadRetryPushMessage()

    /**
     * The returned list may contain null entries, and the delete and upsert methods also accept a
     * null status.
     */
    fun getRegistrationStatuses(): List<RegistrationStatus?>
    fun deleteRegistrationStatusByNumber(number: String)
    fun deleteRegistrationStatus(status: RegistrationStatus?)
    fun insertOrUpdateRegistrationStatus(status: RegistrationStatus?)
}
