/*
 * Declares call, message and save-contact actions on a number; only saveContact suspends, so it
 * needs a coroutine.
 */
package com.zaltevo.engage.android.lookup.callerdetailsactions

interface ICallerDetailsActions {
    fun initializeVoiceCallToNumber(number: String)

    fun initializeMessageToNumber(number: String)

    suspend fun saveContact(number: String, name: String)
}
