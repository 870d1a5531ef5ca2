/*
 * Keeps engagement content in a local SQLite database and serves it through the EngageStorage
 * interface. A metadata table keyed by cvid is the parent of a number-mapping table and a content
 * table. Their foreign keys cascade on delete, so removing a cvid through deleteMetadata also
 * removes its numbers and content rows, and a cvid must exist in metadata before either child row
 * can reference it. getEngageContentForANumber joins the three tables back into one EngageContent.
 * Other tables hold telemetry event backups, registration statuses keyed by number, and a queue of
 * content download retry messages that is read and trimmed in ROWID order. EngageSQLiteHelper
 * creates the schema, or migrates an older file step by step up to version 8, when
 * writableDatabase is first opened.
 */
package com.zaltevo.engage.core.data.source

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zaltevo.engage.core.data.EngageStorage
import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import com.google.gson.Gson
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Android specific implementation of [EngageStorage].
 */
@Single
class EngageContentDataSource(
        context: Context
): EngageStorage, KoinComponent {
    private val mutex = ReentrantLock()
    /**
     * Opening writableDatabase here runs EngageSQLiteHelper's onCreate or onUpgrade before the
     * init block below. The type is nullable, so the storage methods call ensureOpen before they
     * dereference it with !!.
     */
    val database: SQLiteDatabase? = EngageSQLiteHelper(context).writableDatabase
    init {
        // SQLite leaves foreign key enforcement off on each new connection by default. Without
        // this call the REFERENCES checks and the ON DELETE CASCADE clauses in the schema would
        // have no effect, and deleting metadata would leave orphaned mappings and content.
        database?.let { DatabaseConfig.configure(it) }
    }

    /**
     * CONFLICT_IGNORE means a second metadata row with a cvid that is already stored is skipped
     * rather than replacing the first one. In that case the method returns false and the stored
     * tid, exp, keep and other values stay unchanged.
     */
    override fun insertMetadata(engageMetadata: EngageContentMetadata): Boolean {
        ensureOpen()
        val values = ContentValues().apply {
            put(MetadataColumn.METADATA_COLUMN_TID, engageMetadata.tid)
            put(MetadataColumn.METADATA_COLUMN_CTID, engageMetadata.ctid)
            put(MetadataColumn.METADATA_COLUMN_CVID, engageMetadata.cvid)
            put(MetadataColumn.METADATA_COLUMN_SPID, engageMetadata.spid)
            put(MetadataColumn.METADATA_COLUMN_EXP, engageMetadata.exp)
            put(MetadataColumn.METADATA_COLUMN_KEEP, if (engageMetadata.keep) 1 else 0)
            put(MetadataColumn.METADATA_COLUMN_NBF, engageMetadata.nbf)
        }
        val id: Long = database!!.insertWithOnConflict(
            TABLE_METADATA,
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        // !-1 means the data is successfully saved
        return id != -1L
    }

    /**
     * Since the upgrade to version 4, the metadataId column of the mapping table holds the cvid,
     * so this lookup compares it directly with the given cvid. Any database error is logged and
     * swallowed, and the numbers collected up to that point are returned, which can be an empty
     * list.
     */
    override fun getANumbersWithCVID(cvid: String): ArrayList<String> {
        ensureOpen()
        val numbers = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.query(
                TABLE_ALL_NUMBERS,
                arrayOf(AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER),
                AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID + " = ?",
                arrayOf(cvid),
                null,
                null,
                null
            )
            while  (cursor.moveToNext()) {
                // Index 0 is the only projected column, aNumber.
                val aNumber = cursor.getString(0)
                numbers.add(aNumber)
            }
        } catch (e: Throwable) {
            L.e("database error", e)
        } finally {
            cursor?.close()
        }

        return numbers
    }

    /**
     * Removes the row whose primary key number matches. When no such row exists, nothing happens
     * and nothing is reported.
     */
    override fun deleteRegistrationStatusByNumber(number: String) {
        ensureOpen()
        database!!.delete(
            TABLE_REGISTRATION,
            RegistrationColumn.COLUMN_NUMBER + " = ?",
            arrayOf(number)
        )
    }

    /**
     * cvid is the primary key of the metadata table, so the returned list holds zero or one pair.
     */
    override fun getListOfIdsByCvid(cvid: String): ArrayList<CvidAndTid> {
        return queryMetadata(
            MetadataColumn.METADATA_COLUMN_CVID + " = ?",
            arrayOf(cvid)
        )
    }

    /**
     * The leading % makes LIKE match any prefix, so a postFix of "1234" matches a stored
     * "+15551234". An empty postFix gives the pattern "%", which matches every stored number. A %
     * or _ inside postFix also acts as a LIKE wildcard. Errors are logged and the partial list is
     * returned.
     */
    override fun getANumbersEndingWith(postFix: String): ArrayList<String> {
        ensureOpen()
        val numbers = arrayListOf<String>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.query(
                TABLE_ALL_NUMBERS,
                arrayOf(AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER),
                AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER + " LIKE ?",
                arrayOf("%$postFix"),
                null,
                null,
                null
            )
            while (cursor.moveToNext()) {
                val aNumber = cursor.getString(0)
                numbers.add(aNumber)
            }
        } catch (e: Throwable) {
            L.e("database error", e)
        } finally {
            cursor?.close()
        }

        return numbers
    }

    /**
     * Throws EngageInternalException when database is null, so callers fail with a library
     * exception instead of a NullPointerException from database!!.
     */
    fun ensureOpen() {
        database ?: throw EngageInternalException("Database is not open.")
    }

    /**
     * delete returns the number of removed rows, and that count is what gets logged.
     * insertANumbers calls this after its own ensureOpen, so the database is already checked on
     * that path.
     */
    fun deleteANumber(aNumber: String) {
        L.v("Is aNumber $aNumber deleted: ${
        database!!.delete(
            TABLE_ALL_NUMBERS,
            AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER + " = ?",
            arrayOf(aNumber)
        )}", true)
    }

    /**
     * The correlated NOT EXISTS subquery keeps only the metadata rows that no mapping row points
     * at. For example, if cvid "A" has two mapped numbers and cvid "B" has none, only B's pair is
     * returned.
     */
    override fun getListOfEmptyNumbers(): ArrayList<CvidAndTid> {
        return queryMetadata(
            "NOT EXISTS (SELECT 1 FROM $TABLE_ALL_NUMBERS WHERE $TABLE_ALL_NUMBERS." +
                    AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID + " = $TABLE_METADATA." +
                    MetadataColumn.METADATA_COLUMN_CVID + ")",
            null
        )
    }

    /**
     * Columns are located by name with getColumnIndex, so this read does not depend on the column
     * order of the table. On an error, only the exception message is logged, and the statuses read
     * so far are returned.
     */
    override fun getRegistrationStatuses(): ArrayList<RegistrationStatus> {
        ensureOpen()
        val statuses = arrayListOf<RegistrationStatus>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.query(
                TABLE_REGISTRATION,
                null,
                null,
                null,
                null,
                null,
                null
            )
            while (cursor.moveToNext()) {
                val statusNumber =
                    cursor.getString(cursor.getColumnIndex(RegistrationColumn.COLUMN_NUMBER))
                val statusBearer =
                    cursor.getString(cursor.getColumnIndex(RegistrationColumn.COLUMN_BEARER))
                val statusInfo =
                    cursor.getString(cursor.getColumnIndex(RegistrationColumn.COLUMN_INFO))
                statuses.add(RegistrationStatus(statusNumber, statusBearer, statusInfo))
            }
        } catch (e: Throwable) {
            L.e(e.message ?: "error when getting list of registration statuses")
        } finally {
            cursor?.close()
        }
        return statuses
    }

    /**
     * Shared by getListOfIdsByCvid, getListOfEmptyNumbers and getListOfExpiredIds. selection is a
     * raw SQL fragment whose ? placeholders are filled from selectionArgs, which may be null when
     * the fragment has none. Errors are not caught here and propagate to the caller.
     */
    fun queryMetadata(selection: String, selectionArgs: Array<String>?): ArrayList<CvidAndTid> {
        ensureOpen()
        val metadataList = ArrayList<CvidAndTid>()
        val cursor = database!!.query(
            TABLE_METADATA,
            arrayOf(
                "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CVID}",
                "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_TID}",
                "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CTID}"
            ),
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        while (cursor.moveToNext()) {

            // Index 0 is cvid and index 1 is tid, in projection order, and the pair is built in
            // that same order.
            metadataList.add(
                CvidAndTid(
                    cursor.getString(0),
                    cursor.getString(1)
                )
            )
        }
        cursor.close()
        return metadataList
    }

    /**
     * The WHERE clause acts as an inner join of the three tables. It links the mapping row for
     * aNumber to the metadata row and to the content rows that share its cvid. The result is null
     * when nothing matches. It throws EngageInternalException when the rows disagree or when the
     * stored JSON cannot be parsed.
     */
    override fun getEngageContentForANumber(aNumber: String): EngageContent? {
        ensureOpen()

        var cursor: Cursor? = null
        try {
            cursor =  database!!.query(
                "$TABLE_METADATA, $TABLE_CONTENT, $TABLE_ALL_NUMBERS",
                arrayOf(
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_TID}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CTID}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CVID}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_SPID}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_EXP}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_KEEP}",
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_NBF}",
                    "$TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_VARIABLES}",
                    "$TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_CONTENT}",
                    "$TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_CONTACT_ID}"
                ),
                "$TABLE_ALL_NUMBERS.${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER} = ? " +
                        "AND $TABLE_ALL_NUMBERS.${AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID} = " +
                        "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CVID} " +
                        "AND $TABLE_ALL_NUMBERS.${AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID} = " +
                        "$TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_METADATA_ID}",
                arrayOf(aNumber),
                null,
                null,
                null
            )

            var metaData: EngageContentMetadata
            var variables: JSONObject
            var content: JSONObject
            var contact_id: Long
            // Several rows for one number are only accepted when they all carry the same cvid and spid
            if (cursor.count > 1) {
                // The join yields one row for each pairing of a mapping row and a content row. For
                // example, one mapping plus two content rows stored for cvid c1 gives two rows.
                val infoList = ArrayList<Pair<String, String>>()
                while (cursor.moveToNext()) {
                    val cvid = cursor.getString(2)
                    val spid = cursor.getString(3)
                    infoList.add(Pair(cvid, spid))
                }
                // Back before the first row, so the moveToNext below reads the first row.
                cursor.moveToPosition(-1)

                // Two rows ("c1","s1") and ("c1","s1") reduce to one distinct pair and are
                // accepted. ("c1","s1") and ("c2","s1") reduce to two pairs and lead to the
                // exception below.
                val distinctList = infoList.distinct()
                if (distinctList.size != 1) {
                    L.e("One number maps to different contents")
                    // The cursor was reset to before the first row, so logCursor dumps every
                    // joined row before the exception is thrown.
                    logCursor(cursor)
                    throw EngageInternalException("One number maps to different contents")
                }

                L.v("Multiple contents found the aNumber but they are all the same")
            }
            var result: EngageContent? = null

            // Reads the first row. When several identical rows were accepted above, only this one
            // is used, and with no ORDER BY, SQLite decides which of them comes first.
            if (cursor.moveToNext()) {
                try {
                    // Null or malformed JSON text ends the read with EngageInternalException, and
                    // the finally block still closes the cursor.
                    variables = JSONObject(cursor.getString(7))
                } catch (exp: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }
                try {
                    content = JSONObject(cursor.getString(8))
                } catch (exp: Throwable) {
                    throw EngageInternalException("Unable to parse content as json.")
                }
                // Argument order follows the projection indices 0 to 6. keep is true only for a
                // stored 1, which is what insertMetadata writes.
                metaData = EngageContentMetadata(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getLong(4),
                    cursor.getShort(5).toInt() == 1,
                    cursor.getLong(6)
                )
                // This column holds the contact id passed to insertContent.
                contact_id = cursor.getLong(9)

                // The aNumbers list of the result is left empty because this query does not load
                // the numbers mapped to the content.
                result = EngageContent(metaData, content, variables, emptyList(), contact_id)
            }
            // The return runs inside try, so the finally block closes the cursor before the value
            // reaches the caller.
            return result
        } finally {
            cursor?.close()
        }
    }

    /**
     * Null entries in aNumbers are dropped, and every remaining number is mapped to this content's
     * cvid.
     */
    override fun insertANumber(engageContent: EngageContent) {
        insertANumbers(
            engageContent.metadata.cvid,
            engageContent.aNumbers.filterNotNull()
        )
    }

    /**
     * programId is stored in the metadataId column, so the foreign key requires it to be a cvid
     * already present in metadata; otherwise the insert fails and this method throws. There is no
     * transaction, so the numbers handled before a failure stay inserted. A number repeated in the
     * list ends up as one row, because the later pass deletes the earlier row.
     */
    override fun insertANumbers(programId: String, aNumbers: List<String>) {
        ensureOpen()
        for (aNumber in aNumbers) {

            // Deleting before inserting keeps at most one mapping per aNumber. Without this step,
            // one number could map to several cvids, and getEngageContentForANumber would throw
            // for it.
            deleteANumber(aNumber)
            // If the number already exists, replace the old content with the new one
            val contentForNumbers = ContentValues().apply {
                // A null INTEGER PRIMARY KEY makes SQLite assign the next rowid.
                putNull(AllNumbersColumn.NUMBERS_COLUMN_ID)
                put(AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID, programId)
                put(AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER, aNumber)
            }
            // insert returns -1 when the row could not be written, which the check below turns
            // into an exception.
            var numberRecordId = database!!.insert(TABLE_ALL_NUMBERS, null, contentForNumbers)
            if (numberRecordId < 0) {
                throw EngageInternalException("Inserting a number mapping record failed.")
            }
        }
    }

    /**
     * Each event is stored under its timestamp, which is the primary key firedAt, with the whole
     * event serialized by Gson as its body. Because of CONFLICT_IGNORE, a second event carrying
     * the same timestamp is silently dropped. The insert results are not checked. One Gson
     * instance serves the whole batch.
     */
    override fun saveTelemetryEvents(events: List<TelemetryEvent>) {
        ensureOpen()
        val gson = Gson()
        for (eventResponse in events) {
            val values = ContentValues().apply {
                put(AnalyticsColumn.ANALYTICS_COLUMN_FIRED_AT, eventResponse.timestamp)
                put(AnalyticsColumn.ANALYTICS_COLUMN_EVENT_BODY, gson.toJson(eventResponse).toString())
                // Save a flag for restricted exception events so we don't need to check this every time.
                val isRestricted = eventResponse.event.code == Event.Exception.Status10().code &&
                        (eventResponse.event.status == Event.Exception.Status10().status ||
                                eventResponse.event.status == Event.Exception.Status11().status)
                // The code is compared with Status10's code, while the status may match either
                // Status10's or Status11's status. An event with Status10's code but any other
                // status is therefore stored with 0.
                put(AnalyticsColumn.ANALYTICS_COLUMN_RESTRICTED, if (isRestricted) 1 else 0)
            }

            database!!.insertWithOnConflict(
                TABLE_ANALYTICS,
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }

    /**
     * The current time is written into the SQL as a literal and compared with exp, so exp is
     * treated as epoch milliseconds. A row with exp 1000 checked at time 2000 is returned, and so
     * is a row whose exp equals the current time.
     */
    override fun getListOfExpiredIds(): ArrayList<CvidAndTid> {
        return queryMetadata(
            "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_EXP} <= ${System.currentTimeMillis()}",
            null
        )
    }

    /**
     * Ordering by ROWID ascending with a limit of 1 returns the oldest queued message, so the
     * queue is first in, first out. The result is null when the queue is empty.
     */
    override fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage? {
        ensureOpen()
        var contentMessage: PushMessage.ContentMessage? = null
        var result: Cursor? = null
        try {
            result =  database!!.query(
                TABLE_RETRY,
                null,
                null,
                null,
                null,
                null,
                "ROWID ASC",
                "1"
            )
            if (result.count > 1) {
                throw EngageInternalException("Selected more than one content record.")
            }
            if (result.moveToNext()) {
                // With a null projection, every column comes back in CREATE TABLE order, so
                // indices 0 to 13 follow the declaration order of the retry table columns.
                val type = result.getString(0)
                val jwt = result.getString(1)
                val getUrl = result.getString(2)
                val doneUrl = result.getString(3)
                val callingNumber = result.getString(4)
                val id = result.getString(5)
                val cid = result.getString(6)
                val cvid = result.getString(7)
                val spid = result.getString(8)
                // keep was stored from a Boolean as 1 or 0, so any positive value reads back as
                // true.
                val keep = (result.getInt(9)) > 0
                val nbf = result.getLong(10)
                val exp = result.getLong(11)
                val expectedVariables = result.getString(12)
                val contentVersion = result.getInt(13)
                val variables: JSONObject = try {
                    JSONObject(expectedVariables)
                } catch (exp: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }
                contentMessage = PushMessage.ContentMessage(
                    type,
                    jwt,
                    getUrl,
                    doneUrl,
                    callingNumber,
                    id,
                    cid,
                    cvid,
                    spid,
                    keep,
                    nbf,
                    exp,
                    variables,
                    contentVersion
                )
            }
        } finally {
            result?.close()
        }
        return contentMessage
    }

    /**
     * deleteMetadataByContactId and getContactIdsAndTids later match and return contactId. The
     * insert fails and throws when the metadata cvid is not stored yet.
     */
    override fun insertContent(
        engageContent: EngageContent,
        contactId: Long
    ) {
        // The foreign key on metadataId requires engageContent.metadata.cvid to be present in
        // metadata already, or the insert returns -1 and this method throws.
        ensureOpen()
        val contentValues = ContentValues().apply {
            // A null id lets SQLite assign the row id, so several content rows can be stored for
            // one cvid.
            putNull(ContentColumn.CONTENT_COLUMN_ID)
            put(ContentColumn.CONTENT_COLUMN_METADATA_ID, engageContent.metadata.cvid)
            // Both JSON objects are stored as text and parsed again with JSONObject by
            // getEngageContentForANumber.
            put(ContentColumn.CONTENT_COLUMN_VARIABLES, engageContent.variables.toString())
            put(ContentColumn.CONTENT_COLUMN_CONTENT, engageContent.content.toString())
            put(ContentColumn.CONTENT_COLUMN_CONTACT_ID, contactId)
        }
        val id = database!!.insert(TABLE_CONTENT, null, contentValues)
        if (id < 0) {
            throw EngageInternalException("Inserting a content record failed.")
        }
    }

    /**
     * Returns the id of the mapping row for aNumber, or -1 when no row matches or when a database
     * error occurs, which is logged. insertANumbers keeps at most one mapping per number, so the
     * first row read is normally the only one.
     */
    override fun getIdWithANumber(
        aNumber: String
    ): Long {
        ensureOpen()
        var result: Cursor? = null

        try {
            result = database!!.query(
                TABLE_ALL_NUMBERS,
                arrayOf(AllNumbersColumn.NUMBERS_COLUMN_ID),
                AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER + " = ?",
                arrayOf(aNumber),
                null,
                null,
                null
            )

            L.d("get ID - cursor count ${result?.count.toString()}")

            if (!result.moveToNext()) {
                return -1
            }

            // The id is read as an Int and then widened to Long.
            return result.getInt(0).toLong()
        } catch (e: Throwable) {
            L.e("database error", e)
        } finally {
            result?.close()
        }

        return -1L
    }

    /**
     * Each cvid is deleted separately, with no transaction around the loop. The cascade removes
     * the matching mapping and content rows, and an unknown cvid deletes nothing.
     */
    override fun deleteMetadata(ids: List<String>) {
        ensureOpen()

        for (id in ids) {
            database!!.delete(
                TABLE_METADATA,
                MetadataColumn.METADATA_COLUMN_CVID + " = ?",
                arrayOf(id)
            )
        }
    }

    /**
     * Only the first content row with this contactId is used. Its whole cvid is then removed
     * through deleteMetadata, which cascades to every mapping and content row of that cvid.
     */
    override fun deleteMetadataByContactId(contactId: Long) {
        ensureOpen()
        var result: Cursor? = null
        try {
            // The contact id is bound as text. It still matches the INTEGER column, because SQLite
            // applies the column's numeric affinity to the bound value when comparing.
            result = database!!.query(
                TABLE_CONTENT,
                arrayOf(ContentColumn.CONTENT_COLUMN_METADATA_ID),
                ContentColumn.CONTENT_COLUMN_CONTACT_ID + " = ?",
                arrayOf(contactId.toString()),
                null,
                null,
                null
            )

            L.d("deleteMetadataByContactId #count = ${result.getCount()}")

            // When no content row carries this contactId, nothing is deleted.
            if (result.moveToNext()) {
                deleteMetadata(listOf(result.getString(0)))
            }
        } finally {
            result?.close()
        }
    }

    /**
     * Builds one (contactId, tid) pair for each content row of each listed cvid, in the order of
     * ids, and a cvid without content adds nothing. For example, ids ["a"], where "a" has tid "t1"
     * and content rows with contacts 5 and 6, gives [(5,t1),(6,t1)].
     */
    override fun getContactIdsAndTids(
        ids: ArrayList<String>
    ): ArrayList<ContactIdAndTid> {
        ensureOpen()
        val pairs = ArrayList<ContactIdAndTid>()
        var result: Cursor? = null
        // A single cursor variable is reused, and the finally block inside the loop closes it
        // after each cvid's query.
        for (id in ids) {
            try {
                result = database!!.query(
                    "$TABLE_CONTENT, $TABLE_METADATA",
                    arrayOf(
                        "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_TID}",
                        "$TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_CONTACT_ID}"
                    ),
                    "$TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CVID} = $TABLE_CONTENT.${ContentColumn.CONTENT_COLUMN_METADATA_ID} " +
                            "AND $TABLE_METADATA.${MetadataColumn.METADATA_COLUMN_CVID} = ?",
                    arrayOf(id),
                    null,
                    null,
                    null
                )
                while (result.moveToNext()) {
                    val tid = result.getString(0)
                    val contactId = result.getLong(1);
                    pairs.add(ContactIdAndTid(contactId, tid))
                }
            } finally {
                result?.close()
            }
        }
        return pairs
    }

    /**
     * Works as an upsert. The insert is ignored when the number, which is the primary key, already
     * exists, and the -1 result then triggers an update of bearer and info for that number. For a
     * new number, the insert alone stores the row.
     */
    override fun insertOrUpdateRegistrationStatus(status: RegistrationStatus) {
        ensureOpen()
        val values = ContentValues().apply {
            put(RegistrationColumn.COLUMN_NUMBER, status.number)
            put(RegistrationColumn.COLUMN_BEARER, status.bearer)
            put(RegistrationColumn.COLUMN_INFO, status.info)
        }
        val id: Long = database!!.insertWithOnConflict(
            TABLE_REGISTRATION,
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        if (id == -1L) {
            database!!.update(
                TABLE_REGISTRATION,
                values,
                RegistrationColumn.COLUMN_NUMBER + " = ?",
                arrayOf(status.number)
            )
        }
    }

    /**
     * Appends a message to the end of the retry queue. The column order written here matches the
     * index order used by getContentDownloadRetryPushMessage. The message's tid goes to the id
     * column and its ctid to the cid column. A failed insert throws EngageInternalException.
     */
    override fun insertContentDownloadRetryPushMessage(message: PushMessage.ContentMessage) {
        ensureOpen()
        val values = ContentValues().apply {
            put(ContentRetryColumn.RETRY_COLUMN_TYPE, message.type)
            put(ContentRetryColumn.RETRY_COLUMN_JWT, message.jwt)
            put(ContentRetryColumn.RETRY_COLUMN_GET_URL, message.getUrl)
            put(ContentRetryColumn.RETRY_COLUMN_DONE_URL, message.doneUrl)
            put(ContentRetryColumn.RETRY_COLUMN_CALLING_NUMBER, message.callingNumber)
            put(ContentRetryColumn.RETRY_COLUMN_ID, message.tid)
            put(ContentRetryColumn.RETRY_COLUMN_CID, message.ctid)
            put(ContentRetryColumn.RETRY_COLUMN_CVID, message.cvid)
            put(ContentRetryColumn.RETRY_COLUMN_SPID, message.spid)
            // A Boolean is stored as 1 or 0.
            put(ContentRetryColumn.RETRY_COLUMN_KEEP, message.keep)
            put(ContentRetryColumn.RETRY_COLUMN_NBF, message.nbf)
            put(ContentRetryColumn.RETRY_COLUMN_EXP, message.exp)
            put(ContentRetryColumn.RETRY_COLUMN_VARIABLES, message.variables.toString())
            put(ContentRetryColumn.RETRY_COLUMN_VERSION, message.version)
        }
        val id = database!!.insertWithOnConflict(
            TABLE_RETRY,
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        L.v("Retry Record ID: $id")
        if (id < 0) {
            throw EngageInternalException("Inserting an event record failed.")
        }
    }

    /**
     * Deletes the oldest queued message, the one getContentDownloadRetryPushMessage returns; later messages stay queued.
     */
    override fun deleteContentDownloadRetryPushMessage() {
        ensureOpen()
        // On an empty queue, the subquery yields NULL, no ROWID equals it, and nothing is deleted.
        database!!.delete(
            TABLE_RETRY,
            "ROWID = (SELECT MIN(ROWID) FROM $TABLE_RETRY)",
            null
        )
    }

    /**
     * Columns are read by the getEngageContentForANumber projection layout. Reading starts from
     * the cursor's current position and ends with the cursor moved to the first row.
     */
    fun logCursor(cursor: Cursor) {
        L.d("++++++++++++++++++++++++++\n", true)
        L.d("Cursor length is " + cursor.count, true)
        // Each row is read with getEngageContentForANumber's column indices 0 to 9, so a cursor
        // with a different projection is read by position only.
        while (cursor.moveToNext()) {
            L.d("tid: " + cursor.getString(0), true)
            L.d("ctid: " + cursor.getString(1), true)
            L.d("cvid: " + cursor.getString(2), true)
            L.d("spid: " + cursor.getString(3), true)
            L.d("exp: " + cursor.getLong(4), true)
            L.d("keep: " + (cursor.getShort(5).toInt() == 1), true)
            L.d("nbf: " + cursor.getLong(6), true)
            L.d("variables: " + cursor.getString(7), true)
            L.d("content: " + cursor.getString(8), true)
            L.d("contactId: " + cursor.getLong(9), true)
            L.d("------------------------\n", true)
        }
        cursor.moveToFirst()
    }

    companion object {
        var instance: EngageStorage? = null
    }
}


private class DatabaseConfig {
    companion object {
        /**
         * Applies the per-connection settings; foreign key enforcement is the only one set here.
         */
        fun configure(writableDatabase: SQLiteDatabase) {
            enableForeignKeys(writableDatabase)
        }

        fun enableForeignKeys(db: SQLiteDatabase) {
            db.setForeignKeyConstraintsEnabled(true)
        }
    }
}




/**
 * A class to handle database creation and upgrade for persistent CYD storage.
 */
private class EngageSQLiteHelper(
        private val appContext: Context
) : SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION), KoinComponent {

    /**
     * Builds the version 8 schema directly for a fresh install. onUpgrade must bring an existing
     * file to the same tables. Any schema change therefore needs both an edit here and a new
     * onUpgrade step with DB_VERSION raised.
     */
    override fun onCreate(db: SQLiteDatabase) {
        /************************ Metadata Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_METADATA(" +
                    "${MetadataColumn.METADATA_COLUMN_TID} TEXT NOT NULL" +
                    ", ${MetadataColumn.METADATA_COLUMN_CTID} TEXT" +
                    ", ${MetadataColumn.METADATA_COLUMN_CVID} TEXT PRIMARY KEY" +
                    ", ${MetadataColumn.METADATA_COLUMN_SPID} TEXT NOT NULL" +
                    ", ${MetadataColumn.METADATA_COLUMN_EXP} INTEGER NOT NULL" +
                    ", ${MetadataColumn.METADATA_COLUMN_KEEP} INTEGER NOT NULL" +
                    ", ${MetadataColumn.METADATA_COLUMN_NBF} INTEGER NOT NULL DEFAULT 0" +
                ")")
            .execute()
        db.compileStatement("CREATE INDEX ${INDEX_METADATA_CVID} ON $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID})")
            .execute()

        /************************ A Numbers Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_ALL_NUMBERS(" +
                    "${AllNumbersColumn.NUMBERS_COLUMN_ID} INTEGER PRIMARY KEY" +
                    ", ${AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID} TEXT " +
                    "REFERENCES $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID}) ON DELETE CASCADE" +
                    ", ${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER} TEXT NOT NULL" +
                    ")"
        ).execute()
        // This index on aNumber serves the equality lookups in getEngageContentForANumber,
        // getIdWithANumber and deleteANumber.
        db.compileStatement("CREATE INDEX ${INDEX_ALL_NUMBERS_A_NUMBER} ON $TABLE_ALL_NUMBERS(${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER})")
            .execute()

        /************************ Content Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_CONTENT(" +
                    "${ContentColumn.CONTENT_COLUMN_ID} INTEGER PRIMARY KEY" +
                    ", ${ContentColumn.CONTENT_COLUMN_METADATA_ID} TEXT" +
                    " REFERENCES $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID}) ON DELETE CASCADE" +
                    ", ${ContentColumn.CONTENT_COLUMN_VARIABLES} TEXT NOT NULL" +
                    ", ${ContentColumn.CONTENT_COLUMN_CONTENT} TEXT NOT NULL" +
                    ", ${ContentColumn.CONTENT_COLUMN_CONTACT_ID} INTEGER NOT NULL DEFAULT 0" +
                    ")"
        ).execute()

        /************************ Analytics Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_ANALYTICS(" +
                    "${AnalyticsColumn.ANALYTICS_COLUMN_FIRED_AT} INTEGER PRIMARY KEY" +
                    ", ${AnalyticsColumn.ANALYTICS_COLUMN_EVENT_BODY} TEXT NOT NULL" +
                    ", ${AnalyticsColumn.ANALYTICS_COLUMN_RESTRICTED} INTEGER NOT NULL DEFAULT 0" +
                    ")"
        ).execute()

        /************************ Registration Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_REGISTRATION(" +
                    "${RegistrationColumn.COLUMN_NUMBER} TEXT PRIMARY KEY" +
                    ", ${RegistrationColumn.COLUMN_BEARER} TEXT" +
                    ", ${RegistrationColumn.COLUMN_INFO} TEXT" +
                    ")"
        ).execute()

        /************************ Content Retry Table **********************************/
        db.compileStatement(
            "CREATE TABLE $TABLE_RETRY(" +
                    "${ContentRetryColumn.RETRY_COLUMN_TYPE} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_JWT} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_GET_URL} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_DONE_URL} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_CALLING_NUMBER} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_ID} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_CID} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_CVID} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_SPID} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_KEEP} INTEGER" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_NBF} INTEGER" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_EXP} INTEGER" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_VARIABLES} TEXT" +
                    ", ${ContentRetryColumn.RETRY_COLUMN_VERSION} INTEGER" +
                    ")"
        ).execute()
    }

    /**
     * The steps are cumulative, not exclusive. Upgrading from version 5 runs the blocks for 6, 7
     * and 8 in order, and upgrading from version 1 runs all seven. SQLiteOpenHelper runs this
     * inside a transaction, so a failing statement rolls back the whole upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        println("old version: $oldVersion")
        println("new version: $newVersion")

        // DEFAULT 0 is required because SQLite can add a NOT NULL column only when it has a
        // default, and existing rows receive nbf 0.
        if (oldVersion < 2) {
            db.compileStatement(
                "ALTER TABLE $TABLE_METADATA ADD ${MetadataColumn.METADATA_COLUMN_NBF} INTEGER NOT NULL DEFAULT 0"
            ).execute()
        }

        // Existing content rows receive contactId 0.
        if (oldVersion < 3) {
            db.compileStatement(
                "ALTER TABLE $TABLE_CONTENT ADD ${ContentColumn.CONTENT_COLUMN_CONTACT_ID} INTEGER NOT NULL DEFAULT 0"
            ).execute()
        }

        if (oldVersion < 4) {
            // Rebuild the tables so that the foreign keys reference cvid.
            db.compileStatement(
                "CREATE TABLE ${UpgradeFour.TABLE_TEMP_NUMBERS}(" +
                        "${AllNumbersColumn.NUMBERS_COLUMN_ID} INTEGER PRIMARY KEY" +
                        ", ${AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID} TEXT REFERENCES $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID}) ON DELETE CASCADE" +
                        ", ${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER} TEXT NOT NULL" +
                        ")"
            ).execute()
            // The inner join replaces the numeric metadata id of each mapping with the cvid of
            // that metadata row. A mapping whose metadataId matches no metadata row is not copied.
            db.compileStatement(
                "INSERT INTO ${UpgradeFour.TABLE_TEMP_NUMBERS} " +
                        "(${AllNumbersColumn.NUMBERS_COLUMN_ID}, ${AllNumbersColumn.NUMBERS_COLUMN_METADATA_ID}, ${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER}) " +
                        "SELECT mapping.id, meta.cvid, mapping.aNumber FROM $TABLE_ALL_NUMBERS mapping INNER JOIN $TABLE_METADATA meta WHERE mapping.metadataId = meta.id"
            ).execute()
            // Dropping the old table also drops its index, so the index is created again after the
            // renamed table takes its place.
            db.compileStatement("DROP TABLE $TABLE_ALL_NUMBERS").execute()
            db.compileStatement("ALTER TABLE ${UpgradeFour.TABLE_TEMP_NUMBERS} RENAME TO $TABLE_ALL_NUMBERS").execute()
            db.compileStatement("CREATE INDEX ${INDEX_ALL_NUMBERS_A_NUMBER} ON $TABLE_ALL_NUMBERS(${AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER})").execute()

            db.compileStatement(
                "CREATE TABLE ${UpgradeFour.TABLE_TEMP_CONTENT}(" +
                        "${ContentColumn.CONTENT_COLUMN_ID} INTEGER PRIMARY KEY" +
                        ", ${ContentColumn.CONTENT_COLUMN_METADATA_ID} TEXT REFERENCES $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID}) ON DELETE CASCADE" +
                        ", ${ContentColumn.CONTENT_COLUMN_VARIABLES} TEXT NOT NULL" +
                        ", ${ContentColumn.CONTENT_COLUMN_CONTENT} TEXT NOT NULL" +
                        ", ${ContentColumn.CONTENT_COLUMN_CONTACT_ID} INTEGER NOT NULL DEFAULT 0" +
                        ")"
            ).execute()
            // The content rows are copied with the same join, which swaps each numeric metadata id
            // for the matching cvid.
            db.compileStatement(
                "INSERT INTO ${UpgradeFour.TABLE_TEMP_CONTENT} " +
                        "(${ContentColumn.CONTENT_COLUMN_ID}" +
                        ", ${ContentColumn.CONTENT_COLUMN_METADATA_ID}" +
                        ", ${ContentColumn.CONTENT_COLUMN_VARIABLES}" +
                        ", ${ContentColumn.CONTENT_COLUMN_CONTENT}" +
                        ", ${ContentColumn.CONTENT_COLUMN_CONTACT_ID}) " +
                        "SELECT con.id, meta.cvid, variables, content, contactId " +
                        "FROM $TABLE_CONTENT con INNER JOIN $TABLE_METADATA meta WHERE con.metadataId = meta.id"
            ).execute()
            db.compileStatement("DROP TABLE $TABLE_CONTENT").execute()
            db.compileStatement("ALTER TABLE ${UpgradeFour.TABLE_TEMP_CONTENT} RENAME TO $TABLE_CONTENT").execute()

            // Metadata is rebuilt only after both dependent tables are copied, because their
            // copies join on the old table's id column, which the rebuilt table no longer has.
            // Foreign keys are enabled only after writableDatabase returns, so they are off here,
            // and dropping the old metadata table does not cascade into the copied rows.
            db.compileStatement(
                "CREATE TABLE ${UpgradeFour.TABLE_TEMP_METADATA}(" +
                        "${MetadataColumn.METADATA_COLUMN_TID} TEXT NOT NULL" +
                        ", ${MetadataColumn.METADATA_COLUMN_CTID} TEXT" +
                        ", ${MetadataColumn.METADATA_COLUMN_CVID} TEXT PRIMARY KEY" +
                        ", ${MetadataColumn.METADATA_COLUMN_SPID} TEXT NOT NULL" +
                        ", ${MetadataColumn.METADATA_COLUMN_EXP} INTEGER NOT NULL" +
                        ", ${MetadataColumn.METADATA_COLUMN_KEEP} INTEGER NOT NULL" +
                        ", ${MetadataColumn.METADATA_COLUMN_NBF} INTEGER NOT NULL DEFAULT 0" +
                        ")"
            ).execute()
            db.compileStatement(
                "INSERT INTO ${UpgradeFour.TABLE_TEMP_METADATA} " +
                        "(${MetadataColumn.METADATA_COLUMN_TID}" +
                        ", ${MetadataColumn.METADATA_COLUMN_CTID}" +
                        ", ${MetadataColumn.METADATA_COLUMN_CVID}" +
                        ", ${MetadataColumn.METADATA_COLUMN_SPID}" +
                        ", ${MetadataColumn.METADATA_COLUMN_EXP}" +
                        ", ${MetadataColumn.METADATA_COLUMN_KEEP}" +
                        ", ${MetadataColumn.METADATA_COLUMN_NBF}) " +
                        "SELECT tid, ctid, cvid, spid, exp, keep, nbf " +
                        "FROM $TABLE_METADATA"
            ).execute()
            db.compileStatement("DROP TABLE $TABLE_METADATA").execute()
            db.compileStatement("ALTER TABLE ${UpgradeFour.TABLE_TEMP_METADATA} RENAME TO $TABLE_METADATA").execute()
            // Recreated because the dropped metadata table took its index with it.
            db.compileStatement("CREATE INDEX ${INDEX_METADATA_CVID} ON $TABLE_METADATA(${MetadataColumn.METADATA_COLUMN_CVID})").execute()
        }

        // The table is created without isRestricted; step 8 adds that column, which gives the same
        // shape as onCreate.
        if (oldVersion < 5) {
            db.compileStatement(
                "CREATE TABLE $TABLE_ANALYTICS(" +
                        "${AnalyticsColumn.ANALYTICS_COLUMN_FIRED_AT} INTEGER PRIMARY KEY" +
                        ", ${AnalyticsColumn.ANALYTICS_COLUMN_EVENT_BODY} TEXT NOT NULL" +
                        ")"
            ).execute()
        }

        if (oldVersion < 6) {
            // Registration table; an existing bearer is carried over as an unknown number
            db.compileStatement(
                "CREATE TABLE $TABLE_REGISTRATION(" +
                        "${RegistrationColumn.COLUMN_NUMBER} TEXT PRIMARY KEY" +
                        ", ${RegistrationColumn.COLUMN_BEARER} TEXT" +
                        ", ${RegistrationColumn.COLUMN_INFO} TEXT" +
                        ")"
            ).execute()
            // Stands in as the primary key for a bearer kept from a version without a number-keyed
            // registration table.
            val unknownNumber: String = "UNKNOWN_REGISTERED_NUMBER"
            // The bearer comes from Preferences, resolved through Koin. An empty value means there
            // is nothing to carry over, so no row is written.
            val unknownBearer: String = get<Preferences>().getBearer(appContext)
            if (unknownBearer.isEmpty()) {
                L.d("Upgraded but no registration found in previous version")
            } else {
                L.d("Registering current device as an unknown number")
                val values = ContentValues().apply {
                    put(RegistrationColumn.COLUMN_NUMBER, unknownNumber)
                    put(RegistrationColumn.COLUMN_BEARER, unknownBearer)
                    put(RegistrationColumn.COLUMN_INFO, "")
                }
                // Uses the same insert-then-update pattern as insertOrUpdateRegistrationStatus,
                // keyed by the placeholder number.
                val id = db.insertWithOnConflict(
                    TABLE_REGISTRATION,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE
                )
                if (id == -1L) {
                    db.update(
                        TABLE_REGISTRATION,
                        values,
                        RegistrationColumn.COLUMN_NUMBER + " = ?",
                        arrayOf(unknownNumber)
                    )
                }
            }
        }

        if (oldVersion < 7) {
            // Content retries
            db.compileStatement(
                "CREATE TABLE $TABLE_RETRY(" +
                        "${ContentRetryColumn.RETRY_COLUMN_TYPE} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_JWT} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_GET_URL} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_DONE_URL} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_CALLING_NUMBER} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_ID} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_CID} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_CVID} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_SPID} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_KEEP} INTEGER" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_NBF} INTEGER" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_EXP} INTEGER" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_VARIABLES} TEXT" +
                        ", ${ContentRetryColumn.RETRY_COLUMN_VERSION} INTEGER" +
                        ")"
            ).execute()
        }

        // Events backed up before this version receive an isRestricted value of 0.
        if (oldVersion < 8) {
            db.compileStatement(
                "ALTER TABLE $TABLE_ANALYTICS ADD " +
                "COLUMN ${AnalyticsColumn.ANALYTICS_COLUMN_RESTRICTED} INTEGER NOT NULL DEFAULT 0"
            ).execute()
        }
    }

    /**
     * SQLiteOpenHelper compares DB_VERSION with the version stored in the database file to decide
     * between onCreate and onUpgrade. The highest onUpgrade step, 8, equals it.
     */
    companion object {
        // If you change the database schema, you must increment the database version.
        private const val DB_VERSION = 8
        // The file name of the database
        private const val DB_NAME = "cyd_content"
    }
}

/**
 * number is the primary key that the registration upserts and deletes match on.
 */
private object RegistrationColumn {
    // Column name of the registration table.
    const val COLUMN_NUMBER = "number"
    const val COLUMN_BEARER = "bearer"
    const val COLUMN_INFO = "info"
}

/**
 * Since the upgrade to version 4, metadataId holds the cvid of the parent metadata row rather than
 * a numeric id.
 */
private object ContentColumn {
    // Column name of the content table
    const val CONTENT_COLUMN_ID = "id"
    const val CONTENT_COLUMN_METADATA_ID = "metadataId"
    const val CONTENT_COLUMN_VARIABLES = "variables"
    const val CONTENT_COLUMN_CONTENT = "content"
    const val CONTENT_COLUMN_CONTACT_ID = "contactId"
}

/**
 * firedAt is the primary key, so only one backed-up event can be stored per timestamp.
 */
private object AnalyticsColumn {
    // Column name of the analytics table.
    const val ANALYTICS_COLUMN_FIRED_AT = "firedAt"
    const val ANALYTICS_COLUMN_EVENT_BODY = "eventBody"
    const val ANALYTICS_COLUMN_RESTRICTED = "isRestricted"
}

/**
 * The declaration order of these columns in the CREATE TABLE statements defines the indices 0 to
 * 13 that getContentDownloadRetryPushMessage reads. Reordering the statements would shift every
 * field read.
 */
private object ContentRetryColumn {
    // Column names of the content retry table
    const val RETRY_COLUMN_TYPE = "type"
    const val RETRY_COLUMN_JWT = "jwt"
    const val RETRY_COLUMN_GET_URL = "getUrl"
    const val RETRY_COLUMN_DONE_URL = "doneUrl"
    const val RETRY_COLUMN_CALLING_NUMBER = "callingNumber"
    const val RETRY_COLUMN_ID = "id"
    const val RETRY_COLUMN_CID = "cid"
    const val RETRY_COLUMN_CVID = "cvid"
    const val RETRY_COLUMN_SPID = "spid"
    const val RETRY_COLUMN_KEEP = "keep"
    const val RETRY_COLUMN_NBF = "nbf"
    const val RETRY_COLUMN_EXP = "exp"
    const val RETRY_COLUMN_VARIABLES = "variables"
    const val RETRY_COLUMN_VERSION = "version"
}

/**
 * As in the content table, metadataId holds a cvid since version 4, and aNumber is indexed for
 * lookups.
 */
private object AllNumbersColumn {
    // Column names of the number mapping table
    const val NUMBERS_COLUMN_ID = "id"
    const val NUMBERS_COLUMN_METADATA_ID = "metadataId"
    const val NUMBERS_COLUMN_A_NUMBER = "aNumber"
}

private object MetadataColumn {
    // Metadata Columns. cvid is the primary key.
    const val METADATA_COLUMN_TID = "tid"
    const val METADATA_COLUMN_CTID = "ctid"
    const val METADATA_COLUMN_CVID = "cvid"
    const val METADATA_COLUMN_SPID = "spid"
    const val METADATA_COLUMN_EXP = "exp"
    const val METADATA_COLUMN_KEEP = "keep"
    const val METADATA_COLUMN_NBF = "nbf"
}

/**
 * Constant values used in Upgrade
 */
private object UpgradeFour {
    /**
     * These temporary tables exist only during the version 4 upgrade, until each one is renamed to
     * its final table name.
     */
    const val TABLE_TEMP_NUMBERS = "ANumberMappingsTemp"
    const val TABLE_TEMP_CONTENT = "CydContentTemp"
    const val TABLE_TEMP_METADATA = "CydMetadataTemp"
}

// Table Names
private const val TABLE_METADATA = "CydMetadata"
/**
 * The index name is built from the table and column names. Both onCreate and the version 4 upgrade
 * create the index under this name.
 */
private const val INDEX_METADATA_CVID = TABLE_METADATA + "_" + MetadataColumn.METADATA_COLUMN_CVID

private const val TABLE_CONTENT = "CydContent"

private const val TABLE_ALL_NUMBERS = "ANumberMappings"
/**
 * Both onCreate and the version 4 upgrade create the aNumber index under this name.
 */
private const val INDEX_ALL_NUMBERS_A_NUMBER = TABLE_ALL_NUMBERS + "_" + AllNumbersColumn.NUMBERS_COLUMN_A_NUMBER

private const val TABLE_REGISTRATION = "RegistrationStatus"

private const val TABLE_ANALYTICS = "AnalyticsBackup"

/**
 * Rows of this table form the retry queue, read and deleted by lowest ROWID first.
 */
private const val TABLE_RETRY = "ContentRetryQueue"
