/*
 * Creates, finds, scans and deletes Engage contacts in the Android contacts provider.
 * createContact builds one batch of ContentProviderOperations for a new device-local raw contact.
 * Before that, it uses findSimilarNumbers, PhoneNumberParser and findEngageContactId to decide
 * which numbers to add and which to move out of older Engage contacts through deleteANumber. An
 * Engage contact is marked by a gzip-compressed, '#'-separated metadata string in a Note row's
 * DATA15 column; compress writes it, and contentBlobToMetadata and hasEngageContentString read it
 * back, so the field layout is shared between the writer and both readers. onCleanInstall walks
 * every DATA15 blob, deletes expired Engage contacts through deleteContact and returns the rest as
 * OrphanContactContent, while lookups use -1 as the "not found" id.
 */
package com.zaltevo.engage.contacts

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.util.Base64
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.OrphanContactContent
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.PermissionUtil
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.exception.ExceptionUtil
import com.zaltevo.engage.core.util.log.L
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Objects
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object ContactManager {
    /**
     * findSimilarNumbers queries this URI, with both column names below in its selection.
     */
    private val PHONE_CONTENT_URI =
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
    private const val COLUMN_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER
    private const val COLUMN_HAS_NUMBER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER


    /**
     * Runs a content-resolver query with no sort order. When queryString is given, it is
     * URI-encoded and appended as a path segment, which is how filter URIs such as
     * PhoneLookup.CONTENT_FILTER_URI take their lookup value; otherwise baseUri is used as is and
     * must not be null.
     */
    private fun getQueryCursor(
        context: Context?,
        baseUri: Uri?,
        queryString: String?,
        projection: Array<out String?>?,
        where: String? = null,
        whereArgs: Array<out String?>? = null
    ): Cursor? {
        var baseUri = baseUri
        // A null context throws NullPointerException here instead of reaching the safe call below.
        Objects.requireNonNull(context, "context")
        if (queryString != null) {
            baseUri = Uri.withAppendedPath(baseUri, Uri.encode(queryString))
        }
        return context?.contentResolver?.query(baseUri!!, projection, where, whereArgs, null)
    }

    /**
     * Returns the non-blank stored phone numbers whose text loosely ends like the given number, in
     * cursor order. An empty list means no match or a failed query; exceptions are logged, not
     * thrown.
     */
    fun findSimilarNumbers(context: Context, number: String): List<String> {
        val result = ArrayList<String>()
        val projection = arrayOf(COLUMN_NUMBER)
        // A number shorter than four characters is taken whole.
        val lastFour = number.takeLast(4)
        val chars = lastFour.toCharArray()
        // Example: "+15551234567" gives last four "4567" and pattern "%4%5%6%7". LIKE matches
        // stored text such as "(555) 123-4567" or "555-1234 567": the four digits must appear in
        // order with anything between them, and the text must end with the last digit since no
        // trailing % is added. An empty number gives "%", which matches every number.
        val pattern: String = chars.joinToString(separator = "%", prefix = "%")
        val lastFourNumberPattern = arrayOf(pattern)
        val cursor: Cursor? = getQueryCursor(
            context,
            PHONE_CONTENT_URI,
            null,
            projection,
            "$COLUMN_NUMBER LIKE ? AND $COLUMN_HAS_NUMBER > 0",
            lastFourNumberPattern
        )

        try {
            // Rows are read only when the cursor has a first row, and the do-while handles that
            // first row before advancing.
            if (cursor!= null && cursor.moveToFirst()) {
                do {
                    val storedNumber = cursor.getString(cursor.getColumnIndex(COLUMN_NUMBER))
                    if (storedNumber != null && !storedNumber.isBlank()) {
                        result.add(storedNumber)
                    }
                } while (cursor.moveToNext())
            } else {
                L.d("similar contact not found: Was cursor null - #rows: ${cursor == null} - ${cursor?.count}")
            }
        } catch (e: Exception) {
            L.e("Unable to check if contact exists", e)
        } finally {
            // Closed on every path, including after an exception inside the loop.
            cursor?.close()
        }
        return result
    }

    /**
     * Contact creation needs both read and write contact permission, checked against the
     * application context.
     */
    private fun hasContactPermission(context: Context): Boolean {
        Objects.requireNonNull(context, "context")

        val applicationContext: Context = context.applicationContext
        val canRead = PermissionUtil.canReadContacts(applicationContext)
        val canWrite = PermissionUtil.canWriteContacts(applicationContext)

        return canRead && canWrite
    }

    /**
     * Returns the new aggregate contact id, plus the ids of older Engage contacts left with no
     * phone number after their matching numbers moved here. The first value is -1 when content has
     * no contact or no numbers, permission is missing, nothing is left to add, or the batch fails;
     * each of these cases except the first stashes a telemetry event with the content's tid and
     * ctid.
     */
    fun createContact(context: Context, content: EngageContent?, analytics: IAnalyticsManager):
            Pair<Long, List<Long>> {

        val emptyContactIds = ArrayList<Long>()

        // An empty aNumbers list ends here, while a list holding only nulls gets past this check
        // and is stopped by the empty numbersToAdd check after the loop.
        if (content?.contact == null || content.aNumbers.isEmpty()) {
            L.w("EngageContent has no contact, or contact has no anumber. ignoring.")
            return Pair(-1L, emptyContactIds)
        }

        val isPermissionGranted = hasContactPermission(context)

        if (!isPermissionGranted) {
            L.w("Bundle exists but Engage does not have contact permission.")
            val tid = content.metadata.tid
            val ctid = content.metadata.ctid
            val event = Event.ContentPushMessage.ContactNotCreatedNoPermission()
            analytics.stashImmediateEvent(TelemetryEvent(tid, ctid, event))
            return Pair(-1L, emptyContactIds)
        }

        val contact = content.contact
        // The !! cannot fail, because a null contact already returned above.
        val name = contact!!.givenName
        val carrierName = contact.note
        val message = contact.varMessage
        val photoString = contact.imageData
        // Invalid Base64 throws IllegalArgumentException here, outside the try around applyBatch,
        // so it reaches the caller; nothing has been written to the provider at this point.
        val photoByte = Base64.decode(photoString.toByteArray(), Base64.DEFAULT)
        val operations = ArrayList<ContentProviderOperation>()

        // Operation 0 inserts the raw contact with a null account type and name, so it is a
        // device-local contact, and with aggregation disabled, so the provider does not join it to
        // an existing contact holding the same numbers. Every later row points at it through
        // withValueBackReference(Data.RAW_CONTACT_ID, 0), so this insert must stay first in the
        // list.
        operations.add(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
                .build()
        )

        // name
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(
                    Data.MIMETYPE,
                    CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build()
        )

        // existingContactIdsList pairs an older Engage contact id with the stored form of a number
        // it shares with this content. numbersToAdd collects numbers for the new contact, in the
        // content's form or, for moved numbers, in the stored form.
        val existingContactIdsList = ArrayList<Pair<Long, String>>()
        val engageContactIdsList = ArrayList<Pair<Long, String>>()
        val engageContactsContainingNumber = ArrayList<Pair<Long, List<String>>>()
        val numbersToAdd = ArrayList<String>()
        for (anumber in content.aNumbers) {
            if (anumber == null) continue
            // findSimilarNumbers only narrows candidates by the last four digits;
            // isContentPushNumberFullMatch then decides which stored numbers really equal anumber.
            val listOfNumbers: List<String> = findSimilarNumbers(context, anumber)
            if (listOfNumbers.isNotEmpty()) {
                val filtered = ArrayList<String>()
                for (numberInList in listOfNumbers) {
                    if (PhoneNumberParser.isContentPushNumberFullMatch(context, anumber, numberInList)) {
                        filtered.add(numberInList)
                    }
                }
                if (filtered.isNotEmpty()) {
                    for (number in filtered) {
                        if (PhoneNumberParser.isContentPushNumberFullMatch(context, anumber, number)) {
                            L.i("Contact already exists for this anumber.")
                            // findEngageContactId returns the first contact matching the stored
                            // number that carries an Engage metadata blob, or -1. A full match on
                            // a non-Engage contact is neither recorded nor added, so such numbers
                            // are left out of the new contact.
                            val contactId = findEngageContactId(context, number)
                            if (contactId > -1) {
                                L.i("And the existing contact is an Engage contact")
                                existingContactIdsList.add(Pair(contactId, number))
                            } else {
                                L.d("But it's not engage contact")
                            }
                        } else {
                            L.d("Similar contact wasn't a full match")
                            numbersToAdd.add(anumber)
                        }
                    }
                } else {
                    L.d("No full match found in similar numbers")
                    numbersToAdd.add(anumber)
                }
            } else {
                L.d("No similar contacts found for this number")
                numbersToAdd.add(anumber)
            }
        }
        if (existingContactIdsList.isNotEmpty()) {
            for ((contactId, number) in existingContactIdsList) {
                engageContactIdsList.add(Pair(contactId, number))
            }
            // groupBy keeps first-seen key order and collects every number per contact, so each
            // older contact gets one delete batch. Example: [(7,"a"),(9,"b"),(7,"c")] becomes 7 ->
            // ["a","c"] and 9 -> ["b"].
            val engageContactIdsMap = engageContactIdsList.groupBy({ it.first }, { it.second })
            for ((key, value) in engageContactIdsMap) {
                engageContactsContainingNumber.add(Pair(key, value))
            }

            // move the matching numbers out of existing Engage contacts into the new one
            for ((contactId, numbers) in engageContactsContainingNumber) {
                // These deletes are committed in their own batch, before the new contact's batch
                // runs. They stay applied even if creating the contact fails below. Numbers whose
                // delete failed stay on their contact and are not added to the new one.
                if (!deleteANumber(context, contactId, numbers)) continue
                // The moved numbers are added in their stored form, as findSimilarNumbers returned
                // them.
                numbersToAdd.addAll(numbers)
                // A contact whose last phone number was just moved is reported to the caller in
                // the returned list rather than deleted here.
                if (isContactEmpty(context, contactId)) {
                    emptyContactIds.add(contactId)
                }
            }
        }

        // Add all anumbers which dont match as existing numbers
        for (number in numbersToAdd) {
            operations.add(
                ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(
                        Data.MIMETYPE,
                        Phone.CONTENT_ITEM_TYPE
                    )
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build()
            )
        }

        // This is reached only when every aNumber was null or matched a non-Engage contact.
        // Numbers taken from Engage contacts are added back to numbersToAdd above.
        if (numbersToAdd.isEmpty()) {
            L.i("Unable to create contact. reason: contact already exists for all anumbers in bundle")
            val tid = content.metadata.tid
            val ctid = content.metadata.ctid
            val event = Event.ContentPushMessage.ContactNotCreatedAlreadyExists()
            analytics.stashImmediateEvent(TelemetryEvent(tid, ctid, event))
            return Pair(-1L, emptyContactIds)
        }

        // note
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(
                    Data.MIMETYPE,
                    CommonDataKinds.Note.CONTENT_ITEM_TYPE
                )
                .withValue(CommonDataKinds.Note.NOTE, message)
                .build()
        )

        //metadata
        val packageName = context.packageName
        val engageContentMetaData = content.metadata
        // Destructuring follows EngageContentMetadata's component order tid, ctid, cvid, spid,
        // exp, keep, nbf, and contentBlobToMetadata rebuilds the object from the same positions.
        val (tid, ctid, cvid, spid, exp, keep, nbf) = engageContentMetaData
        // The blob layout is "Engage#package#tid#ctid#cvid#spid#exp#keep#nbf", fields 0 to 8.
        // contentBlobToMetadata reads these by position, so the order must not change, and a '#'
        // inside any field shifts every later index.
        val metadata = "Engage#" +
                packageName + "#" +
                tid + "#" +
                ctid + "#" +
                cvid + "#" +
                spid + "#" +
                exp + "#" +
                (if (keep) "1" else "0") + "#" +
                nbf
        // The gzip bytes go into a Note row's DATA15 column. findEngageContactId and onCleanInstall
        // recognise Engage contacts only by a DATA15 blob that decompresses to text starting with
        // "Engage".
        val contentByte = compress(metadata)
        // This is a second Note row: the first holds the readable message, and this one holds only
        // the DATA15 blob.
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(
                    Data.MIMETYPE,
                    CommonDataKinds.Note.CONTENT_ITEM_TYPE
                )
                .withValue(CommonDataKinds.Note.DATA15, contentByte)
                .build()
        )

        // company name
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(
                    Data.MIMETYPE,
                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                )
                .withValue(CommonDataKinds.Organization.COMPANY, carrierName)
                .withValue(
                    Data.MIMETYPE,
                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                )
                .withValue(
                    CommonDataKinds.Organization.TYPE,
                    CommonDataKinds.Organization.TYPE_CUSTOM
                )
                .build()
        )

        // photo
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Photo.DATA15, photoByte)
                .build()
        )
        // All rows go to the provider in one batch, and the results come back in operation order,
        // so results[0] belongs to the raw-contact insert.
        try {
            val results = context.applicationContext
                .contentResolver
                .applyBatch(ContactsContract.AUTHORITY, operations)
            val tid = content.metadata.tid
            val ctid = content.metadata.ctid
            val event = Event.ContentPushMessage.ContactCreatedOk()
            analytics.stashImmediateEvent(TelemetryEvent(tid, ctid, event))

            val rawContactUri = results[0].uri
            val rawContactId = ContentUris.parseId(rawContactUri!!)
            // The raw contact id is turned into the aggregate contact id, which the other methods
            // here take; that lookup logs and gives -1 when no row is found.
            return Pair(contactIdFromRawId(context, rawContactId), emptyContactIds)
        } catch (e: Exception) {
            L.e("Unable to create contact", e)
            val tid = content.metadata.tid
            val ctid = content.metadata.ctid
            val event = Event.Exception.ContentPushContactNotCreatedDueToError()
            analytics.stashEvent(
                TelemetryEvent(
                    tid,
                    ctid,
                    event,
                    ExceptionUtil.convertExceptionToString(e)
                )
            )
        }
        // Reached only after the batch threw and the error event was stashed.
        return Pair(-1L, emptyContactIds)
    }

    /**
     * Helper method to get the ContactId for a RawContactId
     *
     * @param context Context
     * @param rawId   Raw Id
     * @return Contact Id
     */
    private fun contactIdFromRawId(context: Context, rawId: Long): Long {
        var contactId: Long = -1
        val projection = arrayOf(ContactsContract.Data.CONTACT_ID)
        // Every data row of the raw contact carries the aggregate CONTACT_ID, and the first row
        // returned is used; a raw contact with no data rows gives -1.
        val where = "raw_contact_id =?"
        val cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            projection,
            where,
            arrayOf(rawId.toString()),
            null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(
                    cursor.getColumnIndex(
                        ContactsContract.Data.CONTACT_ID
                    )
                )
            }
            cursor.close()
        }
        if (contactId == -1L) {
            L.e("Created contact id is -1")
        }
        return contactId
    }

    /**
     * Returns the _ID of the first raw contact under the aggregate contact, or -1 when none is
     * found; with several raw contacts, the provider's default order decides which one.
     */
    fun getRawContactId(contactId: Long, context: Context): Long {
        var rawContactId: Long = -1
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID),
            ContactsContract.RawContacts.CONTACT_ID + " = ?",
            arrayOf(contactId.toString()),
            null
        )
        if (cursor!= null && cursor.moveToFirst()) {
            rawContactId = cursor.getLong(
                cursor.getColumnIndex(
                    ContactsContract.RawContacts._ID
                )
            )
        }
        cursor?.close()
        return rawContactId
    }

    /**
     * Deletes every raw contact under the aggregate contact with one selection-based operation,
     * and returns true only when the provider reports at least one row deleted. Any exception is
     * logged without its stack and gives false.
     */
    fun deleteContact(context: Context, contactId: Long): Boolean {
        var contactRemoved = false
        try {
            val ops = ArrayList<ContentProviderOperation>()
            ops.add(
                ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(
                        ContactsContract.RawContacts.CONTACT_ID + "=?",
                        arrayOf(contactId.toString())
                    )
                    .build()
            )
            val results = context.contentResolver.applyBatch(
                ContactsContract.AUTHORITY,
                ops
            )
            if (results!= null && results.isNotEmpty()) {
                // For a delete, ContentProviderResult.count holds the number of rows removed.
                val numOps: Int = results[0].count!!
                L.v("$numOps Engage contact removed")
                if (numOps > 0) {
                    contactRemoved = true
                }
            }
        } catch (e: Exception) {
            L.e("Error occurred while deleting contact")
        }
        return contactRemoved
    }

    /**
     * Removes the given mobile phone rows from one contact in a single batch. True means the batch
     * applied, not that each row existed, since a selection that matches nothing still succeeds.
     */
    private fun deleteANumber(context: Context, contactId: Long, numbers: List<String>): Boolean {

        val operations = ArrayList<ContentProviderOperation>()

        for (anumber in numbers) {
            // The match requires the exact stored NUMBER string and mobile type. The numbers
            // passed in come from findSimilarNumbers, so they are in the stored format.
            val deleteMobile =
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(
                    ContactsContract.Data.CONTACT_ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + " = ? AND " +
                            ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? AND " +
                            ContactsContract.CommonDataKinds.Phone.TYPE + " =? ",
                    arrayOf(
                        contactId.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        anumber,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE.toString()
                    )
                ).build()
            operations.add(deleteMobile)
        }
        // Failures are printed and reported as false; the caller then leaves those numbers alone.
        try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        } catch (e: RemoteException) {
            e.printStackTrace()
            return false
        } catch (e: OperationApplicationException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Scans every data row with a DATA15 blob, which includes photo rows as well as the Engage
     * metadata note; blobs that do not decode as Engage metadata are skipped. Expired Engage
     * contacts are deleted, and the rest are returned with their metadata, display name, phone
     * numbers and contact id. A failed query gives an empty list.
     */
    fun onCleanInstall(context: Context): List<OrphanContactContent> {
        val orphanList = ArrayList<OrphanContactContent>()

        val idsList = ArrayList<Long>()
        val cr: ContentResolver = context.contentResolver

        // Fetching all data rows carrying a BLOB
        val cursor: Cursor? = cr.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Note.DATA15,
                ContactsContract.Contacts.DISPLAY_NAME
            ),
            ContactsContract.CommonDataKinds.Note.DATA15 + " IS NOT NULL",
            null,
            null
        )
        if (cursor == null) {
            L.d("Cursor is null, can't read BLOB")
            return orphanList
        }
        // moveToNext from the start position before the first row visits every row, including the
        // first.
        while (cursor.moveToNext()) {

            val contactId = cursor
                .getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))
            val compressBlob: ByteArray? = cursor
                .getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.DATA15))

            val displayNameIdx = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            // Both DISPLAY_NAME constants name the same column, so this reads the display name
            // requested in the projection.
            val displayName: String? = cursor.getString(displayNameIdx)

            if(compressBlob == null || compressBlob.isEmpty()) {
                continue;
            }
            // A null result means the blob is not Engage metadata or could not be parsed, so the
            // row is skipped.
            val decodedBlob = contentBlobToMetadata(compressBlob) ?: continue
            val isExpired = decodedBlob.second
            if (isExpired) {
                idsList.add(contactId)
                continue
            }
            if (displayName.isNullOrEmpty()) {
                L.v("displayName value is not found")
            }
            // Each kept contact costs one more query, for its phone rows.
            val phoneNo: List<String> = getPhoneNumber(context, contactId)

            val metadata: EngageContentMetadata = decodedBlob.first

            val orphanContactContent =
                OrphanContactContent(metadata, displayName ?: "", phoneNo, contactId)
            orphanList.add(orphanContactContent)
        }
        cursor.close()
        // Deletes run only after the cursor is closed, so the scan finishes before any contact is
        // removed.
        for (id in idsList) {
            deleteContact(context, id)
        }
        return orphanList
    }

    /**
     * Returns the contact's phone numbers in cursor order, or an empty list. queryPhoneNumbers
     * hands back either null or a cursor already on its first row.
     */
    private fun getPhoneNumber(context: Context, id: Long): List<String> {
        val phNoList: MutableList<String> = ArrayList()
        val cur: Cursor? = queryPhoneNumbers(context, id)

        // The single-row branch can read at once because the cursor already sits on row 0; the
        // multi-row branch rewinds to -1 so that the while loop includes row 0.
        if (cur == null || cur.count == 0) {
            // no records, just leave
        } else if (cur.count == 1) {
            // exactly 1 phone number
            cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))?.let {
                phNoList.add(it)
            }
        } else {

            // 2 or more phone numbers ...
            cur.moveToPosition(-1)
            while (cur.moveToNext()) {

                    phNoList.add(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
            }
        }
        cur?.close()
        return phNoList
    }

    /**
     * Queries the contact's data directory (Contacts/<id>/data) for phone rows only, projecting
     * the row id and the number.
     */
    private fun queryPhoneNumbers(context: Context, contactId: Long): Cursor? {
        val cr: ContentResolver = context.contentResolver
        val baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
        val dataUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY)
        var cursor: Cursor? = cr.query(
            dataUri,
            arrayOf(ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
            ContactsContract.Data.MIMETYPE + "=?",
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            null
        )
        // An empty result is closed and mapped to null, so a non-null return is always positioned
        // on its first row.
        if(cursor != null && !cursor.moveToFirst()) {
             cursor.close()
             cursor= null;
        }
        return cursor
    }

    /**
     * Treats a contact as empty when HAS_PHONE_NUMBER on its first data row is 0. A null cursor,
     * no rows or an exception all give false, so the contact is then not reported as empty.
     */
    private fun isContactEmpty(context: Context, contactId: Long): Boolean {
        val contactProjection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
        )
        val cur: Cursor? = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, contactProjection,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?",
            arrayOf(contactId.toString()), null
        )
        cur ?: return false

        try {
            if(cur.moveToFirst()) {
                return cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)) == 0
            }
            return false;
        } catch (e: Exception) {
            L.e("Unable to check if contact exists", e)
        } finally {
            cur.close()
        }
        return false
    }

    /**
     * Looks the number up through PhoneLookup, which matches by phone number rather than exact
     * text. It then checks each matching contact's DATA15 blobs and returns the first contact
     * whose blob is Engage metadata, or -1 when nothing matches or the lookup throws.
     */
    internal fun findEngageContactId(context: Context, number: String): Long {
        val projection = arrayOf(
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup._ID
        )
        val cursor: Cursor? = getQueryCursor(
            context,
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            number,
            projection
        )
        try {
            if (cursor == null) {
                return -1
            }
            while(cursor.moveToNext()) {
                // PhoneLookup rows expose the aggregate contact id as _ID.
                val contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))
                val projection = arrayOf(
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Note.DATA15
                )
                val where =
                    ContactsContract.Data.CONTACT_ID + " =? AND " + ContactsContract.CommonDataKinds.Note.DATA15 + " NOT NULL"
                val whereValues = arrayOf<String?>(contactId.toString())
                // Each candidate gets its own cursor, closed in the inner finally even when the
                // method returns from inside the loop.
                val dataCursor: Cursor? = context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    projection, where,
                    whereValues,
                    null
                )
                if(dataCursor == null) {
                    continue;
                }
                try {
                    while (dataCursor.moveToNext()) {
                        val compressBlob: ByteArray = dataCursor
                            .getBlob(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.DATA15))
                        if(hasEngageContentString(compressBlob)) {
                            return contactId
                        }
                    }
                } catch (ex: Exception)
                {
                    // skip to the next matching contact
                } finally {
                    dataCursor.close()
                }
            }
        } catch (e: Exception) {
            L.e("Unable to check if contact exists", e)
        } finally {
            if (cursor != null) cursor.close()
        }
        return -1
    }

    /**
     * Writes the string as UTF-8 through gzip. use closes the writer and with it the
     * GZIPOutputStream, which writes the gzip trailer, so toByteArray must run after the use block
     * to get complete bytes.
     */
    internal fun compress(contentString: String): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        GZIPOutputStream(byteArrayOutputStream).bufferedWriter(Charsets.UTF_8)
            .use { it.write(contentString) }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * The inverse of compress; non-gzip input throws, and both callers catch that.
     */
    private fun decompress(compressedContent: ByteArray): String =
        GZIPInputStream(ByteArrayInputStream(compressedContent)).bufferedReader(Charsets.UTF_8)
            .use {
                it.readText()
            }

    /**
     * Returns null when the blob does not decompress, does not start with the "Engage" field, has
     * fewer than nine fields, or has non-numeric exp or nbf. Example:
     * "Engage#pkg#t#c#v#s#1000#1#0" yields metadata (t, c, v, s, 1000, true, 0) with isExpired
     * true, since the clock is past 1000 ms. The package field at index 1 is not read back.
     */
    private fun contentBlobToMetadata(blob: ByteArray): Pair<EngageContentMetadata, Boolean>? {
        return try {
            val decoded = decompress(blob)
            val dataArray = decoded.split("#")
            // This log reads indices 6 and 8 before the prefix check, so short input of any kind
            // ends in the catch and gives null.
            L.v("exp: ${dataArray[6]} , nbf: ${dataArray[8]} , now: ${System.currentTimeMillis()}")
            if (dataArray[0] == "Engage") {
                val engageMetadata = EngageContentMetadata (
                    dataArray[2],
                    dataArray[3],
                    dataArray[4],
                    dataArray[5],
                    dataArray[6].toLong(),
                    dataArray[7] == "1",
                    dataArray[8].toLong())

                // Only exp decides expiry; nbf is carried in the metadata but not compared here.
                val isExpired = isExpired(dataArray[6].toLong())
                L.d("isContentExpired = $isExpired")
                Pair (engageMetadata, isExpired)
            } else {
                 null
            }

        } catch (ex: Exception){
            null;
        }
    }

    /**
     * Looser than contentBlobToMetadata: only the first field is checked, so a blob starting with
     * "Engage" still counts when later fields are missing. Any decode failure gives false.
     */
    private fun hasEngageContentString(blob: ByteArray): Boolean {
        try {
            val decoded = decompress(blob)
            val dataArray = decoded.split("#")
            if(dataArray[0] == "Engage") {
                return true
            }
        }
        catch (ex: Exception){}
        return false;
    }

    /**
     * exp is in milliseconds since the epoch, like System.currentTimeMillis, and a value equal to
     * now is not yet expired.
     */
    private fun isExpired(exp: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        return exp < currentTime
    }

}
