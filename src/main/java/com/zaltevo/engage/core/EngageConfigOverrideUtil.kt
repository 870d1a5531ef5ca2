/*
 * Keeps endpoint and verification-type overrides in a private preferences store and, in debug
 * builds on API 26 and later, posts an ongoing notification that opens DebuggerActivity. init must
 * run before any getter or setter, because every accessor reads sharedPref. Setters write the
 * stored strings, and the getters read them back.
 */
package com.zaltevo.engage.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

internal object EngageConfigOverrideUtil {

    /**
     * Reading this before init assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPref: SharedPreferences

    fun init(context: Context) {
        // The store EngageDebugUtil keeps the endpoint and verification overrides in, which the
        // config load reads.
        sharedPref = context.getSharedPreferences("DebugUtil", Context.MODE_PRIVATE)
        // Release builds still get the preferences store, but no notification is posted.
        if (BuildConfig.BUILD_TYPE == "debug") {
            // Notification channels exist only from API 26, so older devices get no notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Ongoing notification that opens the config debugger screen.
                val notManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channelId = "debugger"
                notManager.createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        channelId,
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
                val intent = Intent(context, DebuggerActivity::class.java)
                // Launching with both flags clears the task first, so the debugger starts on a
                // fresh task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                val notBuilder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.raw.cydclear)
                    .setContentTitle("Engage Config Debugger")
                    .setContentText("Tap to change Engage Settings")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // The fixed id 0 means repeated init calls replace the same notification instead
                // of adding more.
                notificationManager.notify(0, notBuilder.build())
            }
        }
    }

    fun setEndpoint(endpoint: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        sharedPref.edit()
            .putString("endpoint", endpoint)
            .apply()
    }

    internal fun getEndpoint() = sharedPref.getString("endpoint", "").toString()

    fun setVerificationType(verificationType: String) {
        sharedPref.edit()
            .putString("verificationType", verificationType)
            .apply()
    }

    /**
     * Matching is exact and case-sensitive: "sms" gives SMS, while "SMS" or an unset key ("")
     * gives null.
     */
    internal fun getVerificationType() =
        when (sharedPref.getString("verificationType", "").toString()) {
            "push" -> VerificationType.PUSH
            "sms" -> VerificationType.SMS
            "pin" -> VerificationType.PIN
            "binary_sms" -> VerificationType.BINARY_SMS
            else -> null
        }
}
