/*
 * Holds the analytics manager shared with the messaging service and fetches the Firebase messaging
 * token synchronously.
 */
package com.zaltevo.engage.firebase

import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.log.L
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseTokenHelper {
    var analytics: IAnalyticsManager? = null

    // Accepts the value without storing it.
    fun setToken(value: String) { }

    fun getToken(): String? {
        return try {
            // Tries the FirebaseApp registered as "libcyd" first. getInstance throws
            // IllegalStateException when no app has that name, and the default FirebaseMessaging
            // instance is used instead.
            val combinedToken = try {
                val firebaseApp = FirebaseApp.getInstance("libcyd")
                Tasks.await(firebaseApp.get(FirebaseMessaging::class.java).token)!!
            } catch (e: IllegalStateException) {
                Tasks.await(FirebaseMessaging.getInstance().token)!!
            }
            L.v("Token from engage-firebase received.", true)
            combinedToken
        } catch (t: Throwable) {
            L.e("Couldn't get new token. ${t.message}")
            t.printStackTrace()
            null
        }
    }
}
