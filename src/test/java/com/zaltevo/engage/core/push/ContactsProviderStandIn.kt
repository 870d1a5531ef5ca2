// A stand-in for the Android host's contacts provider (authority com.android.contacts), which
// Robolectric does not ship: raw contacts (one contact each, as with aggregation off) and their data
// rows in SQLite, answering the URIs that contacts/EngageContactManager uses.
package com.zaltevo.engage.core.push

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.telephony.PhoneNumberUtils

/**
 * Routes each URI by its first path segment: raw_contacts and data name tables, phone_lookup
 * matches numbers, contacts selects one contact, and a second segment of phones keeps phone rows.
 */
class ContactsProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // In-memory, so the contacts last only as long as this provider instance.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT, aggregation_mode INTEGER)")
        // The data columns are data1 through data15, joined with commas and left untyped.
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, " + (1..15).joinToString { "data$it" } + ")")
        // For each data row, the view adds its raw contact's contact_id, display_name from the
        // StructuredName row's data1, and has_phone_number, which is 1 when that raw contact has
        // any Phone row.
        db.execSQL(
            "CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id, " +
                "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id AND n.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}') AS display_name, " +
                "EXISTS(SELECT 1 FROM data p WHERE p.raw_contact_id = data.raw_contact_id AND p.mimetype = '${Phone.CONTENT_ITEM_TYPE}') AS has_phone_number " +
                "FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id",
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The first path segment is used as the table name, so inserts go only to raw_contacts or
        // data.
        val table = uri.pathSegments[0]
        val id = db.insertOrThrow(table, null, values)
        // Sets contact_id to the raw contact's own _id, so each raw contact is its own contact.
        if (table == "raw_contacts") db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", arrayOf(id))
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * For any first segment other than raw_contacts, the selection is matched against data_view,
     * so it may use contact_id or display_name; a null selection deletes every data row.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = when (uri.pathSegments[0]) {
        "raw_contacts" -> {
            val where = selection?.let { "WHERE $it" } ?: ""
            // Data rows go first, because their subquery finds the raw contacts by the same
            // selection that the next delete removes.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts $where)", selectionArgs)
            // The count returned is the number of raw contacts deleted.
            db.delete("raw_contacts", selection, selectionArgs)
        }
        else -> db.delete("data", "_id IN (SELECT _id FROM data_view WHERE ${selection ?: "1"})", selectionArgs)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val segments = uri.pathSegments
        // A null selection becomes 1, which is always true inside the ANDs below.
        val where = selection ?: "1"
        return when {
            segments[0] == "raw_contacts" -> db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder)
            segments[0] == "phone_lookup" -> MatrixCursor(projection).apply {
                // Every Phone row is read and compared with the looked-up number in code, so
                // numbers in other formats can still match.
                db.rawQuery("SELECT data1, contact_id FROM data_view WHERE mimetype = ?", arrayOf(Phone.CONTENT_ITEM_TYPE)).use { phones ->
                    while (phones.moveToNext()) {
                        if (PhoneNumberUtils.compare(phones.getString(0), segments[1])) {
                            // Needs a projection; the column number gets the stored number, and
                            // every other column gets the contact_id.
                            addRow(projection!!.map { if (it == "number") phones.getString(0) else phones.getLong(1) })
                        }
                    }
                }
            }
            // The contact id is the second segment, and toLong throws if it is not numeric.
            segments[0] == "contacts" -> db.query("data_view", projection, "contact_id = ${segments[1].toLong()} AND ($where)", selectionArgs, null, null, sortOrder)
            // For URIs whose second segment is phones, only Phone data rows are returned.
            segments.size > 1 && segments[1] == "phones" ->
                db.query("data_view", projection, "mimetype = '${Phone.CONTENT_ITEM_TYPE}' AND ($where)", selectionArgs, null, null, sortOrder)
            else -> db.query("data_view", projection, where, selectionArgs, null, null, sortOrder)
        }
    }

    /**
     * Updates change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
