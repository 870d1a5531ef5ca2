/*
 * Debug helpers that store developer overrides in three private SharedPreferences files and
 * reschedule the daily worker. One file holds the endpoint and verification type. The other two
 * hold per-key overrides for telemetry event flags and for system flags, keyed by the names listed
 * in remoteTelemetryEventKeys, remoteSystemKeys and remoteSystemWorkerKeys. The DebugOverride
 * readers return a stored override when one exists and otherwise the remote config value passed
 * in, so clearing a file makes every key in it fall back to remote config.
 */
package com.zaltevo.engage.core

import android.content.Context
import android.content.SharedPreferences
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.zaltevo.engage.core.service.firebase.constants.DefaultFlags
import com.zaltevo.engage.core.service.firebase.constants.ExtraFlags
import com.zaltevo.engage.core.service.task.DailyWorker
import org.koin.core.component.KoinComponent
import java.util.concurrent.TimeUnit
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties

object EngageDebugUtil: KoinComponent {
    private var debugUtilSharedPref = "DebugUtil"

    private var telemetrySharedPref = "RemoteConfigEventDebugUtil"

    private var systemSharedPref = "RemoteConfigSystemDebugUtil"

    private fun getPrefs(context: Context, prefName: String): SharedPreferences {
         return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    fun setEndpoint(context: Context, endpoint: String) {
        getPrefs(context, debugUtilSharedPref).edit().putString("endpoint", endpoint).apply()
    }

    fun setVerificationType(context: Context, verificationType: String) {
        getPrefs(context, debugUtilSharedPref).edit().putString("verificationType", verificationType).apply()
    }

    internal fun getEndpoint(context: Context): String {
        return "${getPrefs(context, debugUtilSharedPref).getString("endpoint", "")}"
    }

    internal fun getVerificationType(context: Context): ChallengeType? {
        // Maps the stored text to a ChallengeType. A missing value, or any text other than the
        // four listed, gives null.
        return when("${getPrefs(context, debugUtilSharedPref).getString("verificationType", "")}") {
            "binary_sms" -> ChallengeType.BINARY_SMS
            "sms" -> ChallengeType.SMS
            "pin" -> ChallengeType.PIN
            "push" -> ChallengeType.PUSH
            else -> null
        }
    }

    // Keys containing "group" come first
    internal val remoteTelemetryEventKeys = ExtraFlags.toList().sortedWith { a, b -> compareValues(b.contains("group"), a.contains("group")) }

    // Values of all String properties declared on T
    private inline fun <reified T : Any> T.toList(): List<String> {
        // Only properties whose type is exactly non-null String pass the filter, so String?
        // properties are left out. Each remaining value is read through call().
        return T::class.declaredMemberProperties.filter {
            property -> property.returnType == String::class.createType()
        }.map { property -> property.call() as String }
    }

    /**
     * The two worker configuration keys are removed here because their overrides are free text
     * rather than true or false. They are listed in remoteSystemWorkerKeys and share the same
     * preferences file.
     */
    internal val remoteSystemKeys = DefaultFlags.toList().filter {
        it != "system_Work_Manager_Daily_Worker_Configuration" &&
                it != "system_Work_Manager_Clean_Worker_Configuration"
    }

    internal val remoteSystemWorkerKeys: List<String> = listOf("system_Work_Manager_Daily_Worker_Configuration", "system_Work_Manager_Clean_Worker_Configuration")

    internal fun setEventKeyOverride(context: Context, key: String, override: Boolean) {
        getPrefs(context, telemetrySharedPref).edit().putString(key, override.toString()).apply()
    }

    internal fun getEventKeyOverride(context: Context, key: String): String? {
        return getPrefs(context, telemetrySharedPref).getString(key, null)
    }

    internal fun remoteConfigEventDebugOverride(context: Context, key: String, remoteConfig: Boolean): Boolean {
        // The override is stored as text, and with no entry the remote value's text is used
        // instead. Only text equal to true, ignoring case, yields true. For example, a stored
        // false with a remote true returns false.
        return getPrefs(context, telemetrySharedPref).getString(key, remoteConfig.toString()).toBoolean()
    }

    internal fun setSystemKeyOverride(context: Context, key: String, override: Boolean) {
        getPrefs(context, systemSharedPref).edit().putString(key, override.toString()).apply()
    }

    internal fun setSystemWorkerKeyOverride(context: Context, key: String, override: String) {
        getPrefs(context, systemSharedPref).edit().putString(key, override).apply()
    }

    internal fun getSystemKeyOverride(context: Context, key: String): String? {
        return getPrefs(context, systemSharedPref).getString(key, null)
    }

    internal fun getSystemWorkerKeyOverride(context: Context, key: String): String? {
        return getPrefs(context, systemSharedPref).getString(key, null)
    }

    internal fun remoteConfigSystemDebugOverride(context: Context, key: String, remoteConfig: Boolean): Boolean {
        return getPrefs(context, systemSharedPref).getString(key, remoteConfig.toString()).toBoolean()
    }

    internal fun remoteConfigSystemWorkManagerDebugOverride(context: Context, key: String, remoteConfig: String): String {
        // Falls back to the remote value when no override is stored, and to an empty string if the
        // lookup still yields null.
        return getPrefs(context, systemSharedPref).getString(key, remoteConfig) ?: ""
    }

    /**
     * Both branches enqueue unique periodic work named refresh_task with REPLACE, so any existing
     * schedule under that name is replaced. True runs DailyWorker every 15 minutes. False restores
     * a daily period that starts after a 15 minute initial delay.
     */
    internal fun setDailyWorkerTimeDelayOverride(enable: Boolean, context: Context) {
        when (enable) {
            true -> WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "refresh_task",
                ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequestBuilder<DailyWorker>(15, TimeUnit.MINUTES)
                    .build()
            )
            false -> WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "refresh_task",
                ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequestBuilder<DailyWorker>(1, TimeUnit.DAYS)
                    .setInitialDelay(15, TimeUnit.MINUTES)
                    .build()
            )
        }
    }

    internal fun clearWorkers(context: Context) {
        // Cancels all of the app's WorkManager work, not only refresh_task.
        WorkManager.getInstance(context).cancelAllWork()
    }

    internal fun clearTelemetrySharedPref(context: Context) {
        getPrefs(context, telemetrySharedPref).edit().clear().apply()
    }

    internal fun clearSystemSharedPref(context: Context) {
        getPrefs(context, systemSharedPref).edit().clear().apply()
    }
}
