/*
 * Creates device contacts from pushed content and later finds, reports and removes them.
 * createContact builds one ContentProviderOperation batch whose first operation inserts the raw
 * contact; every later row back-references it. Before building the phone rows it looks for
 * existing contacts holding each pushed number, using findSimilarNumbers, a full-match check and
 * findContactIdByNumber, and moves numbers off older tagged contacts. Each created contact gets a
 * gzip-compressed '#'-separated metadata string in Data.DATA15. isEngageBlob and
 * decodeContentMetadata read that string back, and findOrphanContacts uses it to delete expired
 * contacts and return the others.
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
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.PhoneLookup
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
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * The instance holds only three constant column and URI references. Every contact-store helper
 * except findSimilarNumbers and createContact sits in the companion and takes a Context on each
 * call.
 */
class EngageContactManager {
  val phoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
  val numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER
  /**
   * This column is read in two places: as a filter in findSimilarNumbers, and in createContact's
   * check of whether an old contact still has any phone after its numbers were moved.
   */
  val hasPhoneNumberColumn = ContactsContract.Contacts.Entity.HAS_PHONE_NUMBER

  /**
   * Find similar numbers in contacts
   */
  fun findSimilarNumbers(context: Context, number: String): ArrayList<String> {
    // Does a suffix match on the last three characters through the phone data view. Each hit has
    // spaces, parentheses and hyphens removed; other characters such as '+' or '#' are kept. The
    // result is empty when nothing matches, and partial if the query fails midway.
    val similarNumbers = ArrayList<String>()
    val projection = arrayOf(numberColumn)
    // A number shorter than three characters is taken whole.
    val last3digits = number.takeLast(3)
    // Joining the characters with an empty separator rebuilds the same suffix, so for "+15551234"
    // the pattern is "%234". That matches any stored number whose text ends in 234.
    val likeString = "%" + last3digits.toCharArray().joinToString(separator = "")
    // The pattern is bound as a query argument rather than concatenated. The second clause keeps
    // only rows whose aggregate contact reports a phone number.
    val selection = "$numberColumn LIKE ? AND $hasPhoneNumberColumn > 0"
    val cursor = context.contentResolver.query(phoneContentUri, projection, selection, arrayOf(likeString), null)
    try {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          val similarNumber = cursor.getColumnIndex(numberColumn).let{
            if (it < 0) {
              L.e("Column $numberColumn not found")
              null
            } else {
              cursor.getString(it)
            }
          }
          // Blank or null values are dropped. For example, "(555) 123-4234" is stored as
          // "5551234234".
          if(similarNumber != null && !similarNumber.isBlank()) {
            similarNumbers.add(similarNumber.replace(
              Regex("[ ()-]"), ""))
          }
        } while (cursor.moveToNext())
      } else {
        // Reached when the provider returned no cursor or zero rows. An empty list then tells
        // createContact that no similar number exists.
        L.d("Similar contact not found: Was cursor null - #rows: ${cursor == null} - ${cursor?.count}")
      }
    } catch (e: Exception) {
      // Any exception is logged and swallowed. The numbers collected before it are still returned,
      // and the finally block closes the cursor.
      L.e("Unable to check if contact exists",  e)
    } finally {
      cursor?.close()
    }
    return similarNumbers
  }

  /**
   * Create Engage contact from embedded content
   */
  fun createContact(context: Context, content: EngageContent?, analytics: IAnalyticsManager): Pair<Long, List<Long>> {
    // The first value of the result is the new contact id, or -1 when nothing was created. The
    // second value lists older tagged contacts that had numbers moved off them and now report no
    // phone number. That list is returned on every path, including failures.
    val duplicatedContactIds = arrayListOf<Long>()
      // Null content, a null contact or an empty aNumbers list returns early. No telemetry is sent
      // in these cases.
      if (content?.contact == null || content.aNumbers.isEmpty()) {
        L.w("EngageContent has no contact, or contact has no anumber. ignoring.")
        return Pair(-1, duplicatedContactIds)
      }

      val applicationContext = context.applicationContext
      val hasReadPermission = PermissionUtil.canReadContacts(applicationContext)
      val hasWritePermission = PermissionUtil.canWriteContacts(applicationContext)
      // Both permissions are required, because the duplicate search reads contacts and the batch
      // writes them. A missing permission is reported through stashImmediateEvent before returning
      // -1.
      if (!hasReadPermission || !hasWritePermission) {
        L.w("Bundle exists but Engage does not have contact permission.")
        analytics.stashImmediateEvent(TelemetryEvent(content.metadata.tid, content.metadata.ctid, Event.ContentPushMessage.ContactNotCreatedNoPermission()))
        return Pair(-1, duplicatedContactIds)
      }

      // The early return above already excluded a null contact, so this non-null assertion cannot
      // throw.
      val contact = content.contact!!
      val contactName = contact.givenName
      val note = contact.note
      val message = contact.varMessage
      val imageBytes = contact.imageData.toByteArray()
      // The image string is Base64-decoded before the try block at the end of the method. A
      // malformed value therefore throws out of createContact instead of returning -1.
      val image = Base64.decode(imageBytes, Base64.DEFAULT)
      // Order in this list matters. Index 0 must remain the raw-contact insert: later rows take
      // their RAW_CONTACT_ID from back reference 0, and res[0] is read for the new id. Disabled
      // aggregation keeps the new raw contact from being merged with any other.
      val ops = ArrayList<ContentProviderOperation>()

      // first operation in the batch is always the contact create operation
      ops.add(
        ContentProviderOperation
          .newInsert(RawContacts.CONTENT_URI)
          .withValue(RawContacts.ACCOUNT_TYPE, null)
          .withValue(RawContacts.ACCOUNT_NAME, null)
          .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
          .build()
      )

      // then the name
      ops.add(
        ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
          .withValue(StructuredName.DISPLAY_NAME, contactName)
          .build()
      )

      // existing Engage contacts holding one of the numbers, paired with that number
      val existingEngageContacts = arrayListOf<Pair<Long, String>>()

      // list of numbers to add to contact
      val numbersToAddToContact = arrayListOf<String>()

      // search for contacts with similar numbers
      content.aNumbers.let { aNumbers ->
        aNumbers.forEach { contentPushNumber ->
          contentPushNumber?.let { numberFromContentPush ->

            // check if contentPushNumber exists in contacts in all formatting, returns list of numbers with formats stripped (some, e.g. #, are not removed to help validate full match in next step)
            val similarContactNumbers = findSimilarNumbers(context, numberFromContentPush)
            // Each pushed number ends in one of three ways. With no similar numbers, or similar
            // numbers but no full match, it is added directly. With full matches, it is not added
            // directly; only matches found on tagged contacts may later be moved over. A number
            // that fully matches only an untagged contact is therefore left out of the new
            // contact.
            if(similarContactNumbers.isNotEmpty()) {
              val fullMatchContactNumbers = arrayListOf<String>()
              similarContactNumbers.forEach { similarContactNumber ->

                // confirm a full match
                if (PhoneNumberParser.isContentPushNumberFullMatch(context, numberFromContentPush, similarContactNumber)){
                  fullMatchContactNumbers.add(similarContactNumber)
                }
              }
              if(fullMatchContactNumbers.isNotEmpty()){
                fullMatchContactNumbers.forEach { fullMatchContactNumber ->
                  L.i("Contact already exists for this anumber.")
                  // if one of them is an engage contact, remove original and replace with new content
                  val possibleContactId = findContactIdByNumber(context, fullMatchContactNumber)
                  // findContactIdByNumber returns a contact id only when a contact with that
                  // number also carries a DATA15 blob that isEngageBlob accepts; otherwise it
                  // returns -1.
                  if (possibleContactId > -1) {
                    L.i("And the existing contact is an Engage contact")
                    existingEngageContacts.add(Pair(possibleContactId, fullMatchContactNumber))
                  } else {
                    L.d("But it's not engage contact")
                  }
                }
              } else {
                L.d("No full match found in similar numbers")
                // add number to contact anyway
                numbersToAddToContact.add(numberFromContentPush)
              }
            } else {
              L.d("No similar contacts found for this numberFromContentPush")
              // There are no similar numbers - add numberFromContentPush to contact normally
              numbersToAddToContact.add(numberFromContentPush)
            }
          }
        }
      }

      // sort duplicates into the override bins
      val toOverwrite = existingEngageContacts.groupBy { it.first }.mapValues { it.value.map { ent -> ent.second } }

      // The grouping above gives one entry per old contact. For example, [(7,"a"), (7,"b"),
      // (9,"c")] becomes {7:["a","b"], 9:["c"]}, so each contact gets a single deletion batch with
      // all of its matched numbers.
      toOverwrite.forEach { (contactId, numbers) ->
        // delete these numbers from current engage contact; if that fails they stay there and are
        // not added to the new contact
        if (!deleteNumbersFromContact(context, contactId, numbers)) return@forEach
        // Moved numbers make numbersToAddToContact non-empty whenever any overwrite succeeds, so
        // the early return below is not taken in that case.
        numbersToAddToContact.addAll(numbers)

        // check here to see if any numbers still exist - if no numbers remain, then we probably need to remove the engage blob...
        val projection = arrayOf(Data.CONTACT_ID, hasPhoneNumberColumn)
        // After the deletion, this reads the old contact's Data rows and takes HAS_PHONE_NUMBER
        // from the first row. A value of zero means no phone remains, and the contact id is
        // reported to the caller. If no rows are returned, nothing is added.
        val cursor = context.contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, Data.CONTACT_ID+" =?", arrayOf(contactId.toString()), null)
        try {
          if (cursor != null && cursor.moveToFirst()) {
              val hasPhoneNumber = cursor.getColumnIndex(hasPhoneNumberColumn).let{
                if (it < 0) {
                  // A missing column throws into the catch below. The catch only logs, so that
                  // contact is not reported.
                  throw Exception("Column $hasPhoneNumberColumn no found")
                }
                cursor.getInt(it) != 0
              }

              if (!hasPhoneNumber) {
                duplicatedContactIds.add(contactId)
              }
            }
        } catch (e: Exception) {
          L.e("Unable to check if contact exists",  e)
        } finally {
          cursor?.close()
        }
      }

      // do the numbers

      // one number per list item
      numbersToAddToContact.forEach { number ->
        // then the number
        ops.add(
          ContentProviderOperation
            .newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, number)
            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
            .build()
        )
      }

      // Nothing has been written to the new contact at this point, because the batch has not been
      // applied. Deletions from old contacts have already run, but any successful one puts numbers
      // in this list, so this branch means nothing was moved.
      if(numbersToAddToContact.isEmpty()){
        // no point creating a contact that can never be reached
        L.i("Unable to create contact. reason: contact already exists for all anumbers in bundle")
        analytics.stashImmediateEvent(TelemetryEvent(content.metadata.tid, content.metadata.ctid, Event.ContentPushMessage.ContactNotCreatedAlreadyExists()))
        return Pair(-1, duplicatedContactIds)
      }

      // The visible note row carries contact.varMessage. contact.note goes into the organization
      // company field further down.
      ops.add(
        ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Note.NOTE, message)
          .build()
      )
      // then the metadata blob for tracking injected contacts - this is used by the content expired cleaning flow
      val packageName = context.packageName
      // Destructuring depends on the component order of EngageContentMetadata: tid, ctid, cvid,
      // spid, exp, keep, nbf. decodeContentMetadata builds the class in that same order, so
      // reordering its properties changes both the written and the read blob.
      val (tid, ctid, cvid, spid, exp, keep, nbf) = content.metadata
      // Fields are separated by '#'. Index 0 is "Engage", 1 is the package, 2 to 5 are tid, ctid,
      // cvid and spid, 6 is exp, 7 is keep as "1"/"0", and 8 is nbf. For example,
      // "Engage#pkg#m#t#c#ct#5000#1#1000". decodeContentMetadata reads by these positions, so a
      // '#' inside any field shifts every later index.
      val blob = "Engage#${packageName}#${tid}#${ctid}#${cvid}#${spid}#${exp}#${if (keep) "1" else "0"}#${nbf}"

      // The metadata string is gzip-compressed into an in-memory buffer, so no file is involved.
      val baos = ByteArrayOutputStream()
      val gzipOS = GZIPOutputStream(baos)
      BufferedWriter(OutputStreamWriter(gzipOS, Charsets.UTF_8)).use { writer ->
        writer.write(blob)
      }
      // The buffer is read only after the use block. Closing the writer closes the gzip stream and
      // writes its trailer; reading earlier would give truncated data that the decoders would
      // reject.
      val compressedBlob = baos.toByteArray()

      // This row shares the note mimetype but sets only DATA15, with no NOTE text.
      // findOrphanContacts and findContactIdByNumber find tagged contacts by DATA15 alone.
      ops.add(
        ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
          .withValue(Data.DATA15, compressedBlob)
          .build()
      )

      ops.add(
        ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Organization.COMPANY, note)
          .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_CUSTOM)
          .build()
      )

      // The photo row stores the raw bytes decoded from Base64 above.
      ops.add(
        ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Photo.PHOTO, image)
          .build()
      )

      try {
        // All operations are applied as one batch. res[0] is the raw-contact insert, and parseId
        // reads the raw id from its URI. getContactIdForRawContact then maps that id to the
        // aggregate contact id, returning -1 if the lookup finds nothing.
        val res = context.applicationContext.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        analytics.stashImmediateEvent(TelemetryEvent(content.metadata.tid, content.metadata.ctid, Event.ContentPushMessage.ContactCreatedOk()))
        L.i("Contact created")
        // The success event is stashed before the id lookup. The returned id can therefore still
        // be -1 after a "created" event.
        return Pair(getContactIdForRawContact(ContentUris.parseId(checkNotNull(res[0].uri)), context), duplicatedContactIds)
      } catch (e: Exception) {
        L.e("Unable to create contact",  e)
        // Any failure lands here, including a batch error or a null result URI caught by
        // checkNotNull. This path uses stashEvent rather than the immediate variant and attaches
        // the exception text.
        analytics.stashEvent(TelemetryEvent(content.metadata.tid, content.metadata.ctid, Event.Exception.ContentPushContactNotCreatedDueToError(), ExceptionUtil.convertExceptionToString(e)))
        return Pair(-1, duplicatedContactIds)
      }
    }

  companion object {
    /**
     * Find Engage rawContactId
     */
    fun getRawContactId(contactId: Long, context: Context): Long {
      // Returns the _ID of the first raw contact the provider lists for this contact, with no sort
      // order. It returns -1 when there are no rows or the column is missing. The cursor is closed
      // on every return path.
      val where = ContactsContract.RawContacts.CONTACT_ID + " = ?"
      val cursor = context.contentResolver.query(
        ContactsContract.RawContacts.CONTENT_URI,
        arrayOf(ContactsContract.RawContacts._ID),
        where,
        arrayOf(contactId.toString()),
        null
      )
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getColumnIndex(ContactsContract.RawContacts._ID).let{
          if (it < 0) {
            L.e("Column ${ContactsContract.RawContacts._ID} not found")
            cursor.close()
            return -1
          }
          val id = cursor.getLong(it)
          cursor.close()
          return id
        }
      }
      cursor?.close()
      return -1
    }

    /**
     * Get the phone numbers of a contact
     */
    fun getContactPhoneNumbers(
      contactId: Long,
      context: Context
    ): ArrayList<String> {
      val phoneNumbers = ArrayList<String>()
      val cr = context.contentResolver
      val uri = ContactsContract.Contacts.CONTENT_URI
      val contactUri = ContentUris.withAppendedId(uri, contactId)
      // Appending the data directory to the contact URI gives all data rows of the aggregate
      // contact. The selection then keeps only the phone rows.
      val phonesUri = Uri.withAppendedPath(contactUri, RawContacts.Data.CONTENT_DIRECTORY)
      val cursorPhones = cr.query(
        phonesUri,
        arrayOf(CommonDataKinds.Phone._ID, CommonDataKinds.Phone.NUMBER),
        ContactsContract.Data.MIMETYPE + "=?",
        arrayOf(CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
        null
      )

      // phone is non-null only when the query returned at least one row and the cursor already
      // sits on the first one.
      val phone = if (cursorPhones != null && cursorPhones.moveToFirst()) {
        cursorPhones
      } else {
        null
      }

      try {
        if (phone != null) {
          when {
            // With exactly one row, the cursor is already positioned, so the number is read
            // directly.
            phone.count == 1 -> {
              phone.getColumnIndex(CommonDataKinds.Phone.NUMBER).let{
                if (it < 0) {
                  L.e("Column ${CommonDataKinds.Phone.NUMBER} no found")
                } else {
                  phoneNumbers.add(phone.getString(it))
                }
              }
            }
            phone.count > 1 -> {
              // With several rows, rewinding to -1 lets the moveToNext loop start at the first
              // row. Otherwise the first number would be skipped.
              phone.moveToPosition(-1)
              phone.getColumnIndex(CommonDataKinds.Phone.NUMBER).let{
                if (it < 0) {
                  L.e("Column ${CommonDataKinds.Phone.NUMBER} no found")
                } else {
                  while (phone.moveToNext()) {
                    phoneNumbers.add(phone.getString(it))
                  }
                }
              }
            }
          }
        }
      } catch (e: Exception) {
        // Exceptions are logged, and the numbers gathered before the failure are still returned.
        L.e("getPhoneNumber: " + e.message)
      } finally {
        cursorPhones?.close()
      }

      return phoneNumbers
    }

    /**
     * Find the contactId of the given rawContactId
     */
    fun getContactIdForRawContact(
      rawContactId: Long,
      context: Context
    ): Long {
      // Reads CONTACT_ID from the raw contact's first Data row. A raw contact with no data rows
      // yields -1. After createContact there is always at least the name row.
      val uri = ContactsContract.Data.CONTENT_URI
      val projection = arrayOf(Data.CONTACT_ID)
      val cursor = context.contentResolver.query(
        uri,
        projection,
        Data.RAW_CONTACT_ID + " =?",
        arrayOf(rawContactId.toString()),
        null
      )
      var contactId = -1L
      try {
        if (cursor != null && cursor.moveToFirst()) {
          cursor.getColumnIndex(Data.CONTACT_ID).let{
            if (it < 0) {
              L.e("Column ${Data.CONTACT_ID} not found")
            } else contactId = cursor.getLong(it)
          }
        }
      } finally {
        cursor?.close()
      }
      if (contactId == -1L) {
        L.e("Created contact id is -1")
      }
      return contactId
    }

    /**
     * Delete Engage contact
     */
    fun deleteContact(context: Context, contactId: Long): Boolean {
      // Deletes, in one operation, every raw contact aggregated under contactId. The result is
      // true only when the provider reports a count above zero. Any exception returns false.
      return try {
        var deleted = false
        val ops = ArrayList<ContentProviderOperation>()
        ops.add(
          ContentProviderOperation
            .newDelete(RawContacts.CONTENT_URI)
            .withSelection(RawContacts.CONTACT_ID + "=?", arrayOf(contactId.toString()))
            .build()
        )
        val res = context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        if (res.isNotEmpty()) {
          val count = checkNotNull(res[0].count)
          L.v("$count Engage contact removed")
          if (count > 0) {
            deleted = true
          }
        }
        deleted
      } catch (e: Exception) {
        L.e("Error occurred while deleting contact")
        false
      }
    }

    /**
     * Adds one delete operation per number. Each matches on contact id, phone mimetype, exact
     * number text and the mobile type, which mirrors how createContact inserts numbers.
     */
    fun deleteNumbersFromContact(context:Context, contactId: Long, numbers: List<String>): Boolean {
           val ops = ArrayList<ContentProviderOperation>()
           numbers.forEach { number ->
               ops.add(
                   ContentProviderOperation
                       .newDelete(Data.CONTENT_URI)
                       .withSelection("${Data.CONTACT_ID} = ? AND ${Data.MIMETYPE} = ? AND ${Phone.NUMBER} = ? AND ${Phone.TYPE} =? ",
                           arrayOf(contactId.toString(), Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE.toString()))
                       .build()
               )
           }

           // Returns true even when no rows matched, or when the list is empty. Only these two
           // exception types give false; any other exception propagates to the caller.
           try {
             context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
           } catch (e: RemoteException){
             e.printStackTrace()
             return false
           } catch (e: OperationApplicationException){
             e.printStackTrace()
             return false
           }
           return true
       }

    fun findOrphanContacts(context: Context): ArrayList<OrphanContactContent> {

      // Scans every Data row with a non-null DATA15, of any mimetype. Blobs that decode as expired
      // are collected for deletion, and the others become OrphanContactContent entries. A contact
      // with several such rows is handled once per row.
      val orphanContent = arrayListOf<OrphanContactContent>()
      // ids of the expired engage contacts
      val contactsToRemove = arrayListOf<Long>()

      val contentResolver: ContentResolver = context.contentResolver
      val cursor: Cursor? = contentResolver.query(
        ContactsContract.Data.CONTENT_URI,
        arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA15, ContactsContract.Data.DISPLAY_NAME),
        // selection
        "${ContactsContract.Data.DATA15} IS NOT NULL",
        null,
        null
      )

      if(cursor == null){
        L.d("Cursor is null, can't read BLOB")
        return orphanContent
      }

      while (cursor.moveToNext()) {
        val contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
        if (contactIdColumnIndex < 0) {
          L.e("Column ${ContactsContract.Data.CONTACT_ID} not found")
          // Column indexes come from the same projection on every row. A missing column stops the
          // whole scan with break, and entries gathered so far are still returned.
          break
        }
        val blobColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA15)
        if (blobColumnIndex < 0) {
          L.e("Column ${ContactsContract.Data.DATA15} not found")
          break
        }
        val contactNameColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)
        if (contactNameColumnIndex < 0) {
          L.e("Column ${ContactsContract.Data.DISPLAY_NAME} not found")
          break
        }
        val currentId = cursor.getLong(contactIdColumnIndex)
        val blob = cursor.getBlob(blobColumnIndex)
        val contactName = cursor.getString(contactNameColumnIndex)
        // Rows without blob bytes are skipped. Rows whose blob cannot be decoded yield null below
        // and are skipped too.
        if(blob == null || blob.isEmpty()) {
          continue
        }

        val result = decodeContentMetadata(blob)
        if(result != null) {
          // this is an expired engage contact "orphan", that should be deleted
          if(result.second)  {
            contactsToRemove.add(currentId)
          } else {
            // this is an active engage contact
            val numbers = getContactPhoneNumbers(currentId, context)
            // A contact without a display name is kept with an empty name.
            orphanContent.add(OrphanContactContent(result.first, contactName ?: "", numbers, currentId))
          }
        }
      }

      // remove the expired contacts
      cursor.close()
      // Deletion runs only after the cursor is closed. The boolean results are ignored, so a
      // contact that fails to delete is not retried or reported.
      contactsToRemove.forEach {
        deleteContact(context, it)
      }

      return orphanContent
    }

    /**
     * Check if the contact exists already
     */
    fun findContactIdByNumber(context: Context, number: String): Long {
      // The PhoneLookup filter URI leaves number matching to the provider, and the number is
      // URI-encoded first. PhoneLookup._ID is the contact id of each match.
      val projection = arrayOf(
        PhoneLookup.NUMBER,
        PhoneLookup._ID
      )

      val contentResolver = context.contentResolver

      val uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))

      val cursor = contentResolver.query(
        uri, // Use the encoded number
        projection,
        null, null, null
      )

      // Check if the cursor is not null
      if (cursor != null) {
        try {
          // Iterate over the cursor to extract contact IDs
          val columnIdIndex = cursor.getColumnIndex(PhoneLookup._ID).let{
            if (it < 0) {
              throw Exception("Column ${PhoneLookup._ID} no found")
            }
            it
          }
          // For each matched contact, its DATA15 rows are checked in order. The first contact
          // holding a blob that isEngageBlob accepts is returned.
          while (cursor.moveToNext()) {
            val contactId = cursor.getLong(columnIdIndex)
            val dataCursor = contentResolver.query(
              ContactsContract.Data.CONTENT_URI,
              arrayOf(Data.CONTACT_ID, ContactsContract.Data.DATA15),
              "${Data.CONTACT_ID} =? AND ${ContactsContract.Data.DATA15} NOT NULL",
              arrayOf("$contactId"), null
            )
            var isEngageContact = false
            if(dataCursor != null) {
              try {
                // Iterate over the cursor to look for an Engage blob
                val columnIndex = dataCursor.getColumnIndex(ContactsContract.Data.DATA15).let {
                  if (it < 0) {
                    throw Exception("Column ${ContactsContract.Data.DATA15} no found")
                  }
                  it
                }
                while (dataCursor.moveToNext()) {
                  // A null blob makes checkNotNull throw into the inner catch. That contact is
                  // then treated as untagged, and the outer loop moves to the next match.
                  val noteContents = checkNotNull(dataCursor.getBlob(columnIndex))
                  if(isEngageBlob(noteContents)) {
                    // this is an Engage contact - we can find the number
                    isEngageContact = true
                    break
                  }
                }
              } catch (e: Exception) {
                L.e("Couldn't check if contact is engage contact: ${e.message}")
              } finally {
                dataCursor.close()
              }
            }
            if(isEngageContact) {
              // prefer the first one in the list that matches the number
              return contactId
            }
          }
        } catch (e: Exception) {
          // Reached for a missing _ID column or a failure outside the inner try. It returns -1,
          // and the finally block still closes the cursor.
          L.e("Unable to check if contact exists", e)
          return -1
        } finally {
          // Close the cursor
          cursor.close()
        }
      }
      return -1
    }

    /**
     * Determine if the contact blob is an Engage blob
     */
    fun isEngageBlob(blob : ByteArray): Boolean{
      // with a quick and dirty string eq check against the decoded blob
      try {
        // Decompresses the whole blob and compares the first '#' field with "Engage". For example,
        // "Engage#pkg#..." gives true. Bytes that are not gzip throw and give false.
        var isEngage = false
        val gzipIS = GZIPInputStream(ByteArrayInputStream(blob))
        val reader = BufferedReader(InputStreamReader(gzipIS, Charsets.UTF_8))
        val decoded = reader.use { it.readText() }
        if(decoded.split("#")[0] == "Engage") {
          isEngage = true
        }
        return isEngage
      } catch (e: Exception) {
        return false
      }
    }

    /**
     * Extract the EngageContentMetadata out of the given ByteArray
     */
    fun decodeContentMetadata(blob: ByteArray): Pair<EngageContentMetadata, Boolean>? {
      // Returns null in four cases: the data is not gzip, it has fewer than nine fields, exp or
      // nbf is not numeric, or field 0 is not "Engage". For "Engage#pkg#m#t#c#ct#5000#1#1000", exp
      // is 5000 ms, which is below the current time, so the flag comes back true. nbf is parsed
      // but not compared with the current time.
      try {
        val gzipIS = GZIPInputStream(ByteArrayInputStream(blob))
        val reader = BufferedReader(InputStreamReader(gzipIS, Charsets.UTF_8))
        val decoded = reader.use { it.readText() }

        val datum = decoded.split("#")
        // Indices 6 and 8 are read before the marker check, so a blob with fewer than nine datum
        // throws and yields null.
        val exp = datum[6]
        val nbf = datum[8]
        val now = System.currentTimeMillis()
        L.v("exp: $exp , nbf: $nbf , now: $now")

        if(datum[0] == "Engage") {
          // keep is true only for the exact text "1", and any other value reads as false. The
          // package field at index 1 is not stored in the metadata.
          val meta = EngageContentMetadata(datum[2], datum[3], datum[4], datum[5], datum[6].toLong(), datum[7] == "1", datum[8].toLong())
          // return the expired state too
          val isContentExpired = datum[6].toLong() < System.currentTimeMillis()
          L.d("isContentExpired = $isContentExpired")
          return Pair(meta, isContentExpired)
        }
        return null
      } catch(e: Exception) {
        return null
      }
    }
  }
}
