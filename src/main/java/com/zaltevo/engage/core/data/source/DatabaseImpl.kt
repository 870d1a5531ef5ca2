/*
 * Keeps app data in one SQLite file: program metadata keyed by cvid, a-number mappings and content
 * rows that point at a cvid, analytics events, registration statuses, and a queue of content push
 * messages to retry. createDatabase builds the single instance. Its constructor opens the writable
 * database, which runs onCreate or the onUpgrade steps, and then turns on foreign keys. A mapping
 * or content row needs its metadata row first, and deleting metadata cascades to the rows that
 * point at it. The retry queue is first in, first out: read the oldest message, then delete it.
 */
package com.zaltevo.engage.core.data.source

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.domain.model.ContactIdAndTid
import com.zaltevo.engage.core.domain.model.CvidAndTid
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.model.RegistrationStatus
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L

import java.util.concurrent.locks.ReentrantLock

import org.json.JSONObject

/**
 * Data access object (DAO) class used to manage how we persist data locally to the device.
 */
class DatabaseImpl private constructor(context: Context) : IDatabase {

    companion object {
        /**
         * DB_VERSION is compared with the version stored in the file, and a lower stored version
         * makes onUpgrade run its steps from that version upward.
         */
        private const val DB_NAME = "cyd_content"
        private const val DB_VERSION = 8

        /**
         * Holds the one instance. createDatabase must run before getDatabase, whose !! throws
         * NullPointerException while this is still null.
         */
        private var DB_INSTANCE: IDatabase? = null

        /**
         * Only the first call builds the instance, from the application context so no
         * shorter-lived context is held; later calls return that same instance and ignore their
         * context.
         */
        fun createDatabase(context: Context): IDatabase {
            if (DB_INSTANCE == null) {
                DB_INSTANCE = DatabaseImpl(context.applicationContext)
            }

            return DB_INSTANCE!!
        }

        @JvmStatic
        fun getDatabase(): IDatabase = DB_INSTANCE!!

        private fun enableForeignKeyConstraint(db: SQLiteDatabase) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                db.execSQL("PRAGMA foreign_keys=" + "ON" + ';')
            } else {
                db.setForeignKeyConstraintsEnabled(true)
            }
        }

        private const val TABLE_CONTENT = "CydContent"
        private const val TABLE_ANUMBER = "ANumberMappings"
        private const val TABLE_METADATA = "CydMetadata"
        private const val TABLE_ANALYTICS = "AnalyticsBackup"
        private const val TABLE_REGISTRATION = "RegistrationStatus"
        private const val TABLE_RETRY = "ContentRetryQueue"

        /**
         * onCreate builds the version 8 schema directly on a new file; onUpgrade brings an older
         * file to the same schema step by step.
         */
        private class EngageSQLiteOpenHelper(context: Context) :
            SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

            /**
             * Kept so that upgradeTo6 can read the stored API key while migrating.
             */
            val mContext: Context = context

            override fun onCreate(db: SQLiteDatabase) {

                // cvid is the primary key, and the mapping and content tables point at it. keep is
                // stored as 0 or 1, and exp and nbf are plain integers.
                db.execSQL(
                    "CREATE TABLE $TABLE_METADATA" +
                            "(tid TEXT NOT NULL, ctid TEXT, cvid TEXT PRIMARY KEY, " +
                            "spid TEXT NOT NULL, exp INTEGER NOT NULL, keep INTEGER NOT NULL, " +
                            "nbf INTEGER NOT NULL DEFAULT 0)"
                )
                db.execSQL("CREATE INDEX ${TABLE_METADATA}_cvid ON $TABLE_METADATA(cvid)")

                // A null id gets a new rowid on insert. aNumber is indexed because lookups,
                // deletes and suffix searches all filter on it.
                db.execSQL(
                    "CREATE TABLE $TABLE_ANUMBER(id INTEGER PRIMARY KEY, " +
                            "metadataId TEXT REFERENCES $TABLE_METADATA(cvid) ON DELETE CASCADE, " +
                            "aNumber TEXT NOT NULL)"
                )
                db.execSQL("CREATE INDEX ${TABLE_ANUMBER}_aNumber ON $TABLE_ANUMBER(aNumber)")

                // Several content rows may point at one cvid; nothing here keeps them unique.
                db.execSQL(
                    "CREATE TABLE $TABLE_CONTENT(id INTEGER PRIMARY KEY, " +
                            "metadataId TEXT REFERENCES $TABLE_METADATA(cvid) ON DELETE CASCADE, " +
                            "variables TEXT NOT NULL, content TEXT NOT NULL, " +
                            "contactId INTEGER NOT NULL DEFAULT 0)"
                )

                // firedAt is the key, so at most one event is stored per timestamp.
                db.execSQL(
                    "CREATE TABLE $TABLE_ANALYTICS(firedAt INTEGER PRIMARY KEY, " +
                            "eventBody TEXT NOT NULL, isRestricted INTEGER NOT NULL DEFAULT 0)"
                )

                // number is the key, which the insert-then-update in
                // insertOrUpdateRegistrationStatus depends on to replace a row.
                db.execSQL(
                    "CREATE TABLE $TABLE_REGISTRATION(number TEXT PRIMARY KEY, " +
                            "bearer TEXT, info TEXT)"
                )

                // The table has no declared key, so queue order comes from ROWID.
                // getContentDownloadRetryPushMessage reads SELECT * by position, so this column
                // order must match its indexes 0 to 13.
                db.execSQL(
                    "CREATE TABLE $TABLE_RETRY(type TEXT, jwt TEXT, getUrl TEXT, " +
                            "doneUrl TEXT, callingNumber TEXT, id TEXT, cid TEXT, " +
                            "cvid TEXT, spid TEXT, keep INTEGER, nbf INTEGER, " +
                            "exp INTEGER, variables TEXT, version INTEGER)"
                )
            }

            /**
             * Each step is a separate if so that an older database runs every later step in order.
             * For example, version 3 runs steps 4, 5, 6, 7 and 8. onCreate builds the version 8
             * schema directly, so a schema change needs a new step here and the same change in
             * onCreate.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                println("old version: $oldVersion")
                println("new version: $newVersion")

                if (oldVersion < 2) {
                    upgradeTo2(db)
                }

                if (oldVersion < 3) {
                    upgradeTo3(db)
                }

                if (oldVersion < 4) {
                    upgradeTo4(db)
                }

                if (oldVersion < 5) {
                    upgradeTo5(db)
                }

                if (oldVersion < 6) {
                    upgradeTo6(db)
                }

                if (oldVersion < 7) {
                    upgradeTo7(db)
                }

                if (oldVersion < 8) {
                    upgradeTo8(db)
                }
            }

            /**
             * Upgrade DB from version 1 to 2.
             */
            private fun upgradeTo2(db: SQLiteDatabase) {
                // Existing rows get the default 0, which is why NOT NULL is allowed here.
                db.execSQL("ALTER TABLE $TABLE_METADATA ADD nbf INTEGER NOT NULL DEFAULT 0")
            }

            /**
             * Upgrade DB from version 2 to 3.
             */
            private fun upgradeTo3(db: SQLiteDatabase) {
                // Existing content rows get contactId 0.
                db.execSQL("ALTER TABLE $TABLE_CONTENT ADD contactId INTEGER NOT NULL DEFAULT 0")
            }

            /**
             * Upgrade DB from version 3 to 4.
             *
             * This version changes the relationship between the tables, repurposing the relevant
             * ID columns from referencing the auto-incrementing primary keys to the [cvid]'s.
             */
            private fun upgradeTo4(db: SQLiteDatabase) {
                // A mapping table is created temporarily to store the new mappings between the
                // a-numbers and the cvid's before the old table is deleted.
                db.execSQL(
                    "CREATE TABLE ${TABLE_ANUMBER}Temp(id INTEGER PRIMARY KEY, " +
                            "metadataId TEXT REFERENCES $TABLE_METADATA(cvid) ON DELETE CASCADE, " +
                            "aNumber TEXT NOT NULL)"
                )

                // The old metadataId held metadata.id; the join swaps it for the matching cvid. A
                // mapping whose metadata row is missing has no match and is not copied.
                db.execSQL(
                    "INSERT INTO ${TABLE_ANUMBER}Temp (id, metadataId, aNumber)" +
                            " SELECT mapping.id, meta.cvid, mapping.aNumber" +
                            " FROM $TABLE_ANUMBER mapping INNER JOIN $TABLE_METADATA meta" +
                            " WHERE mapping.metadataId = meta.id"
                )

                // The old table is dropped before the rename, because the Temp table cannot take
                // the name while it is in use.
                db.execSQL("DROP TABLE $TABLE_ANUMBER")

                db.execSQL("ALTER TABLE ${TABLE_ANUMBER}Temp RENAME TO $TABLE_ANUMBER")

                // Dropping the old table also dropped its index, so the index is built again on
                // the new table.
                db.execSQL("CREATE INDEX ${TABLE_ANUMBER}_aNumber ON $TABLE_ANUMBER(aNumber)")

                // The content table is rebuilt the same way, joined with the metadata table.
                db.execSQL(
                    "CREATE TABLE ${TABLE_CONTENT}Temp(id INTEGER PRIMARY KEY, " +
                            "metadataId TEXT REFERENCES $TABLE_METADATA(cvid) ON DELETE CASCADE, " +
                            "variables TEXT NOT NULL, content TEXT NOT NULL, " +
                            "contactId INTEGER NOT NULL DEFAULT 0)"
                )

                // As with the mappings, content rows without a matching metadata row are left out.
                db.execSQL(
                    "INSERT INTO ${TABLE_CONTENT}Temp (id, metadataId, variables, content, contactId)" +
                            " SELECT con.id, meta.cvid, variables, content, contactId" +
                            " FROM $TABLE_CONTENT con INNER JOIN $TABLE_METADATA meta" +
                            " WHERE con.metadataId = meta.id"
                )

                db.execSQL("DROP TABLE $TABLE_CONTENT")

                db.execSQL("ALTER TABLE ${TABLE_CONTENT}Temp RENAME TO $TABLE_CONTENT")

                // The metadata table is modified last.
                db.execSQL(
                    "CREATE TABLE ${TABLE_METADATA}Temp(tid TEXT NOT NULL, ctid TEXT, " +
                            "cvid TEXT PRIMARY KEY, spid TEXT NOT NULL, exp INTEGER NOT NULL, " +
                            "keep INTEGER NOT NULL, nbf INTEGER NOT NULL DEFAULT 0)"
                )

                // Only a list of columns is needed to transfer the rest of the data.
                db.execSQL(
                    "INSERT INTO ${TABLE_METADATA}Temp " +
                            "(tid, ctid, cvid, spid, exp, keep, nbf) " +
                            "SELECT tid, ctid, cvid, spid, exp, keep, nbf FROM $TABLE_METADATA"
                )

                db.execSQL("DROP TABLE $TABLE_METADATA")

                db.execSQL("ALTER TABLE ${TABLE_METADATA}Temp RENAME TO $TABLE_METADATA")

                // After the tables are updated, the metadata index is created again.
                db.execSQL("CREATE INDEX ${TABLE_METADATA}_cvid ON $TABLE_METADATA(cvid)")
            }

            /**
             * Upgrade DB from version 4 to 5.
             */
            private fun upgradeTo5(db: SQLiteDatabase) {
                // isRestricted is missing here; upgradeTo8 adds it later, so an old file ends with
                // the same columns onCreate builds.
                db.execSQL("CREATE TABLE $TABLE_ANALYTICS(firedAt INTEGER PRIMARY KEY, eventBody TEXT NOT NULL)")
            }

            /**
             * Upgrade DB from version 5 to 6.
             */
            private fun upgradeTo6(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE_REGISTRATION" +
                            "(number TEXT PRIMARY KEY, bearer TEXT, info TEXT)"
                )

                // A key that was stored before this version is kept by saving it under the
                // placeholder number UNKNOWN_REGISTERED_NUMBER. An empty key stores nothing.
                val bearer = ServiceLocator.preferences.getAPIKey(mContext)
                if (bearer.isNotEmpty()) {
                    L.d("Registering current device as an unknown number")
                    val vals = ContentValues()
                    vals.put("number", "UNKNOWN_REGISTERED_NUMBER")
                    vals.put("bearer", bearer)
                    vals.put("info", "")
                    // If a row with that number already exists, the ignored insert returns -1 and
                    // the update then overwrites it with these values.
                    val rowId: Long = db.insertWithOnConflict(
                        TABLE_REGISTRATION, null, vals, SQLiteDatabase.CONFLICT_IGNORE
                    )
                    if (rowId == -1L) {
                        db.update(
                            TABLE_REGISTRATION, vals, "number = ?",
                            arrayOf("UNKNOWN_REGISTERED_NUMBER")
                        )
                    }
                } else {
                    L.d("Upgraded but no registration found in previous version")
                }
            }

            /**
             * Upgrade DB from version 6 to 7.
             */
            private fun upgradeTo7(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE_RETRY(type TEXT, jwt TEXT, " +
                            "getUrl TEXT, doneUrl TEXT, callingNumber TEXT, id TEXT, " +
                            "cid TEXT, cvid TEXT, spid TEXT, keep INTEGER, nbf INTEGER, " +
                            "exp INTEGER, variables TEXT, version INTEGER)"
                )
            }

            /**
             * Upgrade DB from version 7 to 8, the schema EngageContentDataSource opens the same file
             * with. Existing analytics rows get isRestricted 0.
             */
            private fun upgradeTo8(db: SQLiteDatabase) {
                db.execSQL("ALTER TABLE $TABLE_ANALYTICS ADD COLUMN isRestricted INTEGER NOT NULL DEFAULT 0")
            }
        }
    }

    private val dbLock = ReentrantLock()

    private val engageSQLiteOpenHelper = EngageSQLiteOpenHelper(context)

    private var db: SQLiteDatabase? = null

    init {
        // Opening runs onCreate or onUpgrade before this line returns, so migrations run before
        // the foreign-key setting below is applied.
        db = engageSQLiteOpenHelper.writableDatabase
        db?.let {
            enableForeignKeyConstraint(it)
        }
    }

    /**
     * Public methods call this, or a method that calls it, before using db!!. It throws
     * EngageInternalException instead of a NullPointerException.
     */
    private fun checkIfDBIsOpen() {
        if (db == null) {
            throw EngageInternalException("Database is not open.")
        }
    }

    /**
     * Returns true only when a new row was added. If the cvid already exists, CONFLICT_IGNORE
     * makes the insert return -1, the stored row stays as it was, and the result is false.
     */
    override fun insertMetadata(engageMetadata: EngageContentMetadata): Boolean {
        checkIfDBIsOpen()

        val vals = ContentValues()
        vals.put("tid", engageMetadata.tid)
        vals.put("ctid", engageMetadata.ctid)
        vals.put("cvid", engageMetadata.cvid)
        vals.put("spid", engageMetadata.spid)
        vals.put("exp", engageMetadata.exp)
        vals.put("keep", if (engageMetadata.keep) 1 else 0)
        vals.put("nbf", engageMetadata.nbf)

        return db!!.insertWithOnConflict(TABLE_METADATA, null, vals, SQLiteDatabase.CONFLICT_IGNORE) != -1L
    }

    /**
     * The Boolean result is dropped, so a cvid that already exists passes silently.
     */
    override fun insertMetadata(engageContent: EngageContent) {
        insertMetadata(engageContent.metadata)
    }

    /**
     * Null entries in the content's a-number list are skipped.
     */
    override fun insertANumber(engageContent: EngageContent) {
        insertANumbers(engageContent.metadata.cvid, engageContent.aNumbers.filterNotNull())
    }

    /**
     * Each number is first removed from every program and then mapped to programId, so it ends
     * with exactly one mapping. For example, a list of A and A leaves a single row for A. The
     * steps are not wrapped in a transaction. If programId has no metadata row, the foreign key
     * makes the insert return -1 and this throws, leaving earlier numbers already moved.
     */
    override fun insertANumbers(programId: String, aNumbers: List<String>) {
        checkIfDBIsOpen()

        for (aNumber in aNumbers) {
            deleteANumber(aNumber)

            val vals = ContentValues()
            vals.putNull("id")
            vals.put("metadataId", programId)
            vals.put("aNumber", aNumber)

            if (db!!.insert(TABLE_ANUMBER, null, vals) < 0) {
                throw EngageInternalException("Inserting a number mapping record failed.")
            }
        }
    }

    /**
     * Removes every mapping row for the number and logs how many went.
     */
    private fun deleteANumber(aNumber: String) {
        val deleted = db!!.delete(TABLE_ANUMBER, "aNumber = ?", arrayOf(aNumber))
        L.v("Is aNumber $aNumber deleted: $deleted", true)
    }

    /**
     * variables and content are stored as JSON text through toString, and
     * getEngageContentForANumber parses them back with JSONObject.
     */
    override fun insertContent(engageContent: EngageContent, contactId: Long) {
        checkIfDBIsOpen()

        val vals = ContentValues()
        vals.putNull("id")
        vals.put("metadataId", engageContent.metadata.cvid)
        vals.put("variables", engageContent.variables.toString())
        vals.put("content", engageContent.content.toString())
        vals.put("contactId", contactId)

        if (db!!.insert(TABLE_CONTENT, null, vals) < 0) {
            throw EngageInternalException("Inserting a content record failed.")
        }
    }

    /**
     * Returns the contactId of the first content row found for the cvid, or -1 when there is none.
     * When several rows exist, no order is requested.
     */
    override fun getContactIdByContent(engageContent: EngageContent): Long {
        checkIfDBIsOpen()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT contactId FROM $TABLE_CONTENT WHERE metadataId = ?",
                arrayOf(engageContent.metadata.cvid)
            )
            L.d("ECM - cursor count ${cursor?.count}")
            if (cursor.moveToNext()) {
                return cursor.getInt(0).toLong()
            }
            return -1
        } finally {
            cursor?.close()
        }
    }

    /**
     * Check through the list of mapping records of a-numbers to see if they all share the same
     * combination of [cvid] and [spid].
     */
    private fun checkIfAllBelongToTheSameCvidAndSpid(cursor: Cursor): Boolean {
        // Columns 2 and 3 are cvid and spid in the getEngageContentForANumber query. The result is
        // true only when exactly one distinct pair is found; an empty cursor gives zero pairs and
        // so false.
        val idAndSpidPairList = mutableListOf<Pair<String?, String?>>()
        while (cursor.moveToNext()) {
            val idAndSpid: Pair<String?, String?> = Pair(cursor.getString(2), cursor.getString(3))
            idAndSpidPairList.add(idAndSpid)
        }

        // Back before the first row, so the caller's moveToNext reads the first row.
        cursor.moveToPosition(-1)

        return idAndSpidPairList.distinct().size == 1
    }

    /**
     * Joins mapping to metadata and content through cvid. One mapping whose program has two
     * content rows gives two rows; if both share a cvid and spid, the first is returned. If the
     * number leads to two cvids, this throws. Returns null when nothing matches.
     */
    override fun getEngageContentForANumber(aNumber: String): EngageContent? {
        checkIfDBIsOpen()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT metadata.tid, metadata.ctid, metadata.cvid, metadata.spid, metadata.exp, " +
                        "metadata.keep, metadata.nbf, content.variables, content.content, content.contactId " +
                        "FROM $TABLE_METADATA metadata, $TABLE_CONTENT content, $TABLE_ANUMBER mappings " +
                        "WHERE  mappings.aNumber = ? AND mappings.metadataId = metadata.cvid AND " +
                        "mappings.metadataId = content.metadataId",
                arrayOf(aNumber)
            )

            if (cursor.count > 1) {
                if (!checkIfAllBelongToTheSameCvidAndSpid(cursor)) {
                    L.e("One number maps to different contents")
                    log(cursor)
                    throw EngageInternalException("One number maps to different contents")
                } else {
                    L.v("Multiple contents found the aNumber but they are all the same")
                }
            }

            if (cursor.moveToNext()) {
                val tid = cursor.getString(0)
                val ctid = cursor.getString(1)
                val cvid = cursor.getString(2)
                val spid = cursor.getString(3)
                val exp = cursor.getLong(4)
                // keep is stored as 0 or 1, so only 1 reads back as true.
                val keep = cursor.getShort(5).toInt() == 1
                val nbf = cursor.getLong(6)

                val variables = cursor.getString(7)
                val content = cursor.getString(8)
                val contactId = cursor.getLong(9)

                // A parse error of any kind becomes an EngageInternalException, so callers handle
                // one exception type.
                val jsonVariables: JSONObject
                try {
                    jsonVariables = JSONObject(variables)
                } catch (t: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }

                val jsonContent: JSONObject
                try {
                    jsonContent = JSONObject(content)
                } catch (t: Throwable) {
                    throw EngageInternalException("Unable to parse content as json.")
                }

                val engageMetadata = EngageContentMetadata(
                    tid,
                    ctid,
                    cvid,
                    spid,
                    exp,
                    keep,
                    nbf
                )

                // The a-number list is left empty. getANumbersWithCVID gives the numbers for this
                // cvid when a caller needs them.
                return EngageContent(
                    engageMetadata,
                    jsonContent,
                    jsonVariables,
                    listOf(),
                    contactId
                )
            } else {
                return null
            }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Returns the first mapping id for the number, or -1 when there is none. Query errors are
     * logged and also give -1, but the open check above runs outside the try, so its exception
     * still reaches the caller.
     */
    override fun getIdWithANumber(aNumber: String): Long {
        checkIfDBIsOpen()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT id FROM $TABLE_ANUMBER WHERE aNumber = ?",
                arrayOf(aNumber)
            )
            L.d("get ID - cursor count ${cursor?.count}")
            return if (cursor.moveToNext())
                cursor.getInt(0).toLong()
            else
                -1
        } catch (t: Throwable) {
            L.e("database error", t)
            return -1
        } finally {
            cursor?.close()
        }
    }

    /**
     * A query error is logged and the numbers read so far are returned, which may be an empty
     * list.
     */
    override fun getANumbersWithCVID(cvid: String): List<String> {
        checkIfDBIsOpen()

        val aNumbers = mutableListOf<String>()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT aNumber FROM $TABLE_ANUMBER WHERE metadataId = ?",
                arrayOf(cvid)
            )
            while (cursor.moveToNext()) {
                aNumbers.add(cursor.getString(0))
            }
        } catch (t: Throwable) {
            L.e("database error", t)
        } finally {
            cursor?.close()
        }

        return aNumbers
    }

    /**
     * The leading % makes LIKE match any number ending in postFix, so 1234 matches 491234. An
     * empty postFix matches every row, and a % or _ inside postFix also acts as a wildcard.
     */
    override fun getANumbersEndingWith(postFix: String): List<String> {
        checkIfDBIsOpen()

        val aNumbers = mutableListOf<String>()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT aNumber FROM $TABLE_ANUMBER WHERE aNumber LIKE ?",
                arrayOf("%$postFix")
            )
            while (cursor.moveToNext()) {
                aNumbers.add(cursor.getString(0))
            }
        } catch (t: Throwable) {
            L.e("database error", t)
        } finally {
            cursor?.close()
        }

        return aNumbers
    }

    /**
     * Logs each row left after the cursor's current position, using the column layout of
     * getEngageContentForANumber. Its caller has just reset the cursor to before the first row, so
     * all rows are logged, and the cursor ends on the first row.
     */
    private fun log(cursor: Cursor) {
        L.d("++++++++++++++++++++++++++\n", true)
        L.d("Cursor length is ${cursor.count}", true)
        while (cursor.moveToNext()) {
            L.d("tid: ${cursor.getString(0)}", true)
            L.d("ctid: ${cursor.getString(1)}", true)
            L.d("cvid: ${cursor.getString(2)}", true)
            L.d("spid: ${cursor.getString(3)}", true)
            L.d("exp: ${cursor.getLong(4)}", true)
            L.d("keep: ${cursor.getShort(5).toInt() == 1}", true)
            L.d("nbf: ${cursor.getLong(6)}", true)

            L.d("variables: ${cursor.getString(7)}", true)
            L.d("content: ${cursor.getString(8)}", true)
            L.d("contactId: ${cursor.getLong(9)}", true)
            L.d("------------------------\n", true)
        }
        cursor.moveToFirst()
    }

    /**
     * ctid is selected, but getCvidAndTidList reads only columns 0 and 1.
     */
    override fun getListOfIdsBySpid(spid: String): List<CvidAndTid> =
        getCvidAndTidList("SELECT cvid, tid, ctid FROM $TABLE_METADATA WHERE spid = ?", arrayOf(spid))

    override fun getListOfIdsByCvid(cvid: String): List<CvidAndTid> =
        getCvidAndTidList("SELECT cvid, tid, ctid FROM $TABLE_METADATA WHERE cvid = ?", arrayOf(cvid))

    /**
     * The current time is put into the SQL as epoch milliseconds, so exp must use that unit. exp
     * equal to now already counts as expired, because the test is <=.
     */
    override fun getListOfExpiredIdsByCvid(cvid: String): List<CvidAndTid> {
        val query = "SELECT cvid, tid, ctid FROM $TABLE_METADATA WHERE cvid =? AND exp <= ${System.currentTimeMillis()}"
        return getCvidAndTidList(query, arrayOf(cvid))
    }

    override fun getListOfExpiredIds(): List<CvidAndTid> {
        val query = "SELECT cvid, tid, ctid FROM $TABLE_METADATA WHERE exp <= ${System.currentTimeMillis()}"
        return getCvidAndTidList(query, null)
    }

    /**
     * Finds programs with no a-number mapping left, for example after insertANumbers moved all of
     * their numbers to another program.
     */
    override fun getListOfEmptyNumbers(): List<CvidAndTid> {
        val query = "SELECT metadata.cvid, metadata.tid AS tid, metadata.ctid AS ctid FROM $TABLE_METADATA metadata" +
                " WHERE NOT EXISTS (SELECT 1 FROM $TABLE_ANUMBER mappings WHERE mappings.metadataId = metadata.cvid)"
        return getCvidAndTidList(query, null)
    }

    /**
     * Each row becomes a CvidAndTid from column 0 as cvid and column 1 as tid, so every query
     * given here must list those two first.
     */
    private fun getCvidAndTidList(query: String, queryArgs: Array<String>?): List<CvidAndTid> {
        checkIfDBIsOpen()

        val cvidAndTids = mutableListOf<CvidAndTid>()

        // Each ? in the query is bound to the query arguments in order.
        val cursor: Cursor = db!!.rawQuery(query, queryArgs)
        while (cursor.moveToNext()) {
            val cvid = cursor.getString(0)
            val tid = cursor.getString(1)
            cvidAndTids.add(CvidAndTid(cvid, tid))
        }
        cursor.close()

        return cvidAndTids
    }

    override fun getAllMetadata(): List<CvidAndTid> =
        getCvidAndTidList("SELECT cvid, tid FROM $TABLE_METADATA", null)

    /**
     * Each cvid is deleted on its own, and foreign keys cascade the delete to its mappings and
     * content. A cvid that is not stored deletes nothing.
     */
    override fun deleteMetadata(ids: List<String>) {
        checkIfDBIsOpen()

        for (id in ids) {
            val cvid = arrayOf(id)

            db!!.delete(TABLE_METADATA, "cvid = ?", cvid)
        }
    }

    /**
     * Deletes the mapping with this id and the content rows of the program it maps to; the content
     * goes first, while the mapping still names its program.
     */
    override fun deleteANumberMappingsAndContent(id: Long) {
        checkIfDBIsOpen()
        val strId = arrayOf(id.toString())
        // If no mapping has this id, the subquery yields NULL, metadataId = NULL matches no row,
        // and no content is removed.
        db!!.delete(TABLE_CONTENT, "metadataId = (SELECT metadataId FROM $TABLE_ANUMBER WHERE id = ?)", strId)
        db!!.delete(TABLE_ANUMBER, "id = ?", strId)
    }

    /**
     * Only the program of the first content row found is deleted, and the cascade removes its
     * content. Other programs with the same contactId stay. With no matching row, nothing happens.
     */
    override fun deleteMetadataByContactId(contactId: Long) {
        var cursor: Cursor? = null
        L.d("DB - deleteMetadataByContactId")
        checkIfDBIsOpen()
        try {
            cursor = db!!.rawQuery(
                "SELECT metadataId FROM $TABLE_CONTENT WHERE contactId = ?",
                arrayOf(contactId.toString())
            )
            L.d("deleteMetadataByContactId #count = ${cursor.count}")
            if (cursor.moveToNext()) {
                val metadataId = cursor.getString(0)
                deleteMetadata(listOf(metadataId))
            }
        } finally {
            cursor?.close()
        }
    }

    /**
     * For each given CVID, get the linked tid and contactId pairs.
     */
    override fun getContactIdsAndTids(ids: List<String>): List<ContactIdAndTid> {
        // This method only reads rows and deletes nothing. Each cvid can add
        // several pairs, one per content row, and an empty list of ids gives an empty result.
        checkIfDBIsOpen()
        val results = mutableListOf<ContactIdAndTid>()

        var cursor: Cursor? = null
        for (id in ids) {
            val cvid = arrayOf(id)
            // The inner join skips a cvid that has no content rows, so that cvid adds no pair.
            cursor = db!!.rawQuery(
                "SELECT m.tid, c.contactId FROM $TABLE_METADATA m JOIN $TABLE_CONTENT c ON (m.cvid = c.metadataId) WHERE m.cvid = ?", cvid
            )
            while (cursor.moveToNext()) {
                val tid = cursor.getString(0)
                val contactId = cursor.getLong(1)
                results.add(ContactIdAndTid(contactId, tid))
            }
            cursor.close()
        }

        return results
    }

    /**
     * An event whose timestamp is already stored is ignored, and the first one is kept.
     * isRestricted is not set, so it takes its default 0.
     */
    override fun insertAnalyticEvents(events: List<TelemetryEvent>) {
        checkIfDBIsOpen()

        for (event in events) {
            val vals = ContentValues()
            vals.put("firedAt", event.timestamp)
            vals.put("eventBody", event.encode().toString())
            db!!.insertWithOnConflict(TABLE_ANALYTICS, null, vals, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    override fun getAllEncodedAnalyticEvents(): List<String> {
        checkIfDBIsOpen()

        val encodedEvents = mutableListOf<String>()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT eventBody FROM $TABLE_ANALYTICS",
                null
            )
            while (cursor.moveToNext()) {
                encodedEvents.add(cursor.getString(0))
            }
        } finally {
            cursor?.close()
        }

        return encodedEvents
    }

    /**
     * Returns the stored body for that exact firedAt, or null when there is none.
     */
    override fun getEncodedAnalyticEventFiredAt(timestamp: Long): String? {
        checkIfDBIsOpen()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT eventBody FROM $TABLE_ANALYTICS WHERE firedAt = ?",
                arrayOf(timestamp.toString())
            )
            if (cursor.moveToNext()) {
                return cursor.getString(0)
            } else {
                return null
            }
        } finally {
            cursor?.close()
        }
    }

    override fun deleteAnalyticEventFiredAt(timestamp: Long) {
        checkIfDBIsOpen()
        db!!.delete(TABLE_ANALYTICS, "firedAt = ?", arrayOf(timestamp.toString()))
    }

    override fun deleteAllAnalyticEvents() {
        checkIfDBIsOpen()
        db!!.delete(TABLE_ANALYTICS, null, null)
    }

    override fun deleteRegistrationStatusByNumber(number: String) {
        checkIfDBIsOpen()
        db!!.delete(TABLE_REGISTRATION, "number = ?", arrayOf(number))
    }

    /**
     * A null status throws NullPointerException at the !!.
     */
    override fun deleteRegistrationStatus(status: RegistrationStatus?) {
        deleteRegistrationStatusByNumber(status!!.number)
    }

    /**
     * The !! throws on null and also lets the rest of the method use status as non-null. For an
     * existing number, the insert is ignored and returns -1, and the update replaces bearer and
     * info.
     */
    override fun insertOrUpdateRegistrationStatus(status: RegistrationStatus?) {
        status!!
        checkIfDBIsOpen()

        val vals = ContentValues()
        vals.put("number", status.number)
        vals.put("bearer", status.bearer)
        vals.put("info", status.info)

        val rowId = db!!.insertWithOnConflict(
            TABLE_REGISTRATION, null, vals, SQLiteDatabase.CONFLICT_IGNORE
        )

        if (rowId == -1L) {
            db!!.update(
                TABLE_REGISTRATION, vals, "number = ?",
                arrayOf(status.number)
            )
        }
    }

    /**
     * The table has no key, so the same message can be queued more than once. Only an insert error
     * gives a negative id here, and that throws.
     */
    override fun insertContentDownloadRetryPushMessage(message: PushMessage.ContentMessage) {
        checkIfDBIsOpen()

        val vals = ContentValues()
        vals.put("type", message.type)
        vals.put("jwt", message.jwt)
        vals.put("getUrl", message.getUrl)
        vals.put("doneUrl", message.doneUrl)
        vals.put("callingNumber", message.callingNumber)
        vals.put("id", message.tid)
        vals.put("cid", message.ctid)
        vals.put("cvid", message.cvid)
        vals.put("spid", message.spid)
        vals.put("keep", message.keep)
        vals.put("nbf", message.nbf)
        vals.put("exp", message.exp)
        vals.put("variables", message.variables.toString())
        vals.put("version", message.version)

        val insertedRecordId = db!!.insertWithOnConflict(
            TABLE_RETRY, null, vals,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        L.v("Retry Record ID: $insertedRecordId")

        if (insertedRecordId < 0) {
            throw EngageInternalException("Inserting an event record failed.")
        }
    }

    /**
     * Columns are found by name, not by position. An error is logged and the statuses read so far
     * are returned.
     */
    override fun getRegistrationStatuses(): List<RegistrationStatus> {
        checkIfDBIsOpen()
        val registrationStatuses = mutableListOf<RegistrationStatus>()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("SELECT * FROM $TABLE_REGISTRATION", null)
            while (cursor.moveToNext()) {
                val number = cursor.getString(cursor.getColumnIndex("number"))
                val bearer = cursor.getString(cursor.getColumnIndex("bearer"))
                val info = cursor.getString(cursor.getColumnIndex("info"))
                val registrationStatus = RegistrationStatus(number, bearer, info)
                registrationStatuses.add(registrationStatus)
            }
        } catch (t: Throwable) {
            L.e(t.message ?: "error when getting list of registration statuses")
        } finally {
            cursor?.close()
        }

        return registrationStatuses
    }

    /**
     * ORDER BY ROWID with LIMIT 1 picks the oldest queued message and leaves it in place;
     * deleteContentDownloadRetryPushMessage removes it. Returns null when the queue is empty.
     */
    override fun getContentDownloadRetryPushMessage(): PushMessage.ContentMessage? {
        checkIfDBIsOpen()

        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "SELECT * FROM $TABLE_RETRY ORDER BY ROWID ASC LIMIT 1",
                null
            )

            if (cursor.count > 1) {
                throw EngageInternalException("Selected more than one content record.")
            }

            if (cursor.moveToNext()) {
                val type = cursor.getString(0)
                val jwt = cursor.getString(1)
                val getUrl = cursor.getString(2)
                val doneUrl = cursor.getString(3)
                val callingNumber = cursor.getString(4)
                val id = cursor.getString(5)
                val cid = cursor.getString(6)
                val cvid = cursor.getString(7)
                val spid = cursor.getString(8)
                // Any positive stored value reads as true.
                val keep = cursor.getInt(9) > 0
                val nbf = cursor.getLong(10)
                val exp = cursor.getLong(11)
                val variables = cursor.getString(12)
                val version = cursor.getInt(13)

                val jsonVariables: JSONObject
                try {
                    jsonVariables = JSONObject(variables)
                } catch (t: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }

                return PushMessage.ContentMessage(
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
                    jsonVariables,
                    version
                )
            } else {
                return null
            }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Meant to follow a read of the oldest message. On an empty queue MIN(ROWID) is NULL, so no
     * row is deleted.
     */
    override fun deleteContentDownloadRetryPushMessage() {
        checkIfDBIsOpen()
        // Only the oldest message, the one the read above returns, is removed.
        db!!.delete(TABLE_RETRY, "ROWID = (SELECT MIN(ROWID) FROM $TABLE_RETRY)", null)
    }
}
