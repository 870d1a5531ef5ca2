/*
 * Looks up the newest call-log entry for a phone number and, if there is one, builds a
 * displayed-content object from that call's date, the contact's given name and the contact's
 * Base64-decoded image. It returns null when the call log can't be queried or has no row for that
 * number.
 */
package com.zaltevo.engage.core.util

import android.content.Context
import android.database.Cursor
import android.provider.CallLog
import android.util.Base64
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.util.log.L

/**
 * Mapping the [EngageContent] to [EngageApp.EngageDisplayedContent].
 */
internal object Mapper {
    /**
     * Mapping the [EngageContent] to [EngageApp.EngageDisplayedContent].
     */
    fun contentToContent(
        context: Context,
        number: String,
        content: EngageContent,
    ): EngageApp.EngageDisplayedContent? {
        val projection = arrayOf(CallLog.Calls.DATE)
        val selection = "${CallLog.Calls.NUMBER} = ?"
        val selectionArgs = arrayOf(number)
        // Appending LIMIT 1 to the descending sort order returns at most the newest call for the
        // number.
        val sortOrder = "${CallLog.Calls.DATE} DESC LIMIT 1"
        L.d("Reading call log to get the call time")
        val cursor: Cursor? = context.applicationContext.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder,
        )
        if (cursor == null) {
            L.d("Couldn't read call logs")
        } else {
            if (cursor.moveToNext()) {
                // Column 0 is DATE, the only projected column, in milliseconds since the epoch.
                val callTime = cursor.getLong(0)
                val engageContact = EngageApp.EngageDisplayedContent(
                    number,
                    content.contact?.givenName,
                    callTime,
                )
                // The image is decoded only when a contact is present.
                content.contact?.let {
                    engageContact.imageData =
                        Base64.decode(it.imageData.toByteArray(), Base64.DEFAULT)
                }
                cursor.close()
                return engageContact
            } else {
                L.d("No data found in the call log")
            }
        }
        // Reached when the query gave no cursor or no row was found.
        cursor?.close()
        return null
    }
}
