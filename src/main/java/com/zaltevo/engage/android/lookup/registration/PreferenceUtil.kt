/*
 * Holds the next scheduled license check and the current license status in a named plaintext
 * preference file, exposed as delegated properties. init must run before getInstance, and calling
 * it again replaces the instance.
 */
package com.zaltevo.engage.android.lookup.registration

import android.content.Context

class PreferenceUtil private constructor(context: Context, preferenceName: String) :
    PlaintextPreferences(
        context, preferenceName
    ) {

    var nextScheduledLicenseCheck by longPref("$PREFERENCES.next_scheduled_license_check", 0)
    var currentLicenseStatus by stringPref("$PREFERENCES.current_license_state", "")

    companion object {
        // Key prefix: the class's fully qualified name, followed by
        // ".next_scheduled_license_check" or ".current_license_state".
        private val PREFERENCES = PreferenceUtil::class.java.name

        private var _instance: PreferenceUtil? = null

        fun init(context: Context, preferenceName: String) {
            _instance = PreferenceUtil(context, preferenceName)
        }

        // Throws IllegalStateException until init has been called at least once.
        fun getInstance(): PreferenceUtil {
            if (_instance == null) {
                throw IllegalStateException("Must call init() on PreferenceUtil before")
            }
            return _instance!!
        }
    }
}
