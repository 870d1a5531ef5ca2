/*
 * Wraps three phone actions around a Context. The dial and send-to intents only open the dialler
 * or the messaging app with the number filled in. saveContact builds a three-operation batch for
 * the contacts provider and applies it on the IO dispatcher. A failing batch is logged and not
 * rethrown, so the call returns normally whether or not the contact was saved.
 */
package com.zaltevo.engage.android.lookup.callerdetailsactions

import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import com.zaltevo.engage.core.util.log.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the dialler or the messaging app on a number, and saves a number with its name as a new
 * contact in the contacts provider.
 */
class CallerDetailsActions(private val context: Context) : ICallerDetailsActions {

    override fun initializeVoiceCallToNumber(number: String) {
        // ACTION_DIAL only fills the number into the dialler and places no call; Uri.fromParts
        // encodes the number as the scheme-specific part.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))
    }

    override fun initializeMessageToNumber(number: String) {
        // The smsto scheme opens a conversation addressed to the number, with no message text.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)))
    }

    /**
     * Inserts one raw contact holding the name and the number as a mobile phone. Without the
     * contacts permission nothing is saved and the error is logged.
     */
    override suspend fun saveContact(number: String, name: String) {
        // Operation 0 inserts the raw contact with no account. Both data rows get its new id
        // through withValueBackReference(..., 0), so the raw contact must stay first in this list.
        val operations = arrayListOf(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                )
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                )
                .build()
        )
        // applyBatch does blocking provider I/O, so it is moved off the caller's dispatcher.
        withContext(Dispatchers.IO) {
            try {
                context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
            } catch (e: Exception) {
                // Any exception ends here and is only logged, including a SecurityException raised
                // without the contacts permission.
                L.e("Following error occurred saving the contact:  $e")
            }
        }
    }
}
