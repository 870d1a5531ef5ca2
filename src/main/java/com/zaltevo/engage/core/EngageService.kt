package com.zaltevo.engage.core

import android.content.Context

/**
 * EngageManager answers false or an empty list from these queries while the service is remotely
 * disabled; isEngageMessage is the exception and always checks the message.
 */
internal interface EngageService {
    /**
     * Reset any saved data
     */
    fun reset()

    /**
     *
     * checks if the phone number is verified
     *
     * @param context the Application Context object
     * @param number the phone number in question to verify
     */
    fun isPhoneVerified(context: Context, number: String): Boolean

    /**
     *
     * Allows the partner to check if an FCM message belongs to the Engage SDK
     * without any knowledge of the FCM message structure.
     * e.g. The partner may check data and do something like:
     * ```
     * override fun onMessageReceived(message: RemoteMessage?) {
     *    // message logic here
     *    if(Engage.isEngageMessage(message)) {
     *       Log.d(TAG, "message belongs to engage sdk")
     *       // if this is an Engage notification, it can be ignored
     *    } else {
     *       // not an engage notification. do stuff
     *       super.onMessageReceived(message)
     *    }
     * }
     * ```
     *
     * @param pushMessageData: The data the push message contains from FCM
     * message.data[..]. I.e. the entire data object, with a String:String
     * mapping.
     * @return True if the message belongs to Engage and can be ignored
     */
    fun isEngageMessage(pushMessageData: Map<String, String>): Boolean

    /**
     *
     * checks if user registered by looking in shared preferences
     * registered = phone was verified and internally saved
     *
     * @param context the Application Context object
     */
    fun isRegistered(context: Context): Boolean

    /**
     * Returns the registered phone numbers. An empty list may mean there are none, or that the
     * service is remotely disabled.
     */
    fun getRegisteredNumbers(context: Context): List<String>
}
