/*
 * Wraps one SharedPreferences file with typed getters and setters. Each setter takes a fresh
 * editor, writes one value, or several for an int array, and applies it asynchronously. Int arrays
 * are spread over a length key plus one key per index, and doubles are stored as longs holding
 * their bit pattern. The companion caches a single process-wide instance built from the first
 * context it receives.
 */
package com.zaltevo.engage.android.lookup.registration

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.ArraySet

class PreferenceService(private val sharedPref: SharedPreferences) {
    /**
     * Opens the file "<key>_preferences" in private mode, so the default key gives
     * "<packageName>_preferences"; an explicit null key gives "null_preferences" through string
     * templating.
     */
    constructor(context: Context, key: String? = context.packageName) : this(
        context.getSharedPreferences("${key}_preferences", Context.MODE_PRIVATE)
    )

    /**
     * Every read of this property returns a new Editor, so the setters stage their writes inside
     * one apply block on a single editor.
     */
    val editor: SharedPreferences.Editor
        get() = sharedPref.edit()

    fun resetToDefault() {
        // Drops every key in this file, not just the ones these setters wrote.
        editor.clear().apply()
    }

    // region Getters

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(key, defaultValue)
    }

    /**
     * For key "ids" with a stored length of 2, reads "idsEntry0" and "idsEntry1". A missing length
     * yields an empty array, and a missing entry yields defaultEntry.
     */
    fun getIntArray(key: String, defaultEntry: Int): IntArray {
        val entryKey = "${key}Entry"
        val length = getInt("${key}Length", 0)
        val arr = IntArray(length)
        for (i in 0..<length) {
            arr[i] = getInt(entryKey + i, defaultEntry)
        }
        return arr
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPref.getInt(key, defaultValue)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return sharedPref.getFloat(key, defaultValue)
    }

    // Doubles are stored as their raw long bits
    fun getDouble(key: String, defaultValue: Double): Double {
        // The default goes in as long bits so that a missing key converts back to exactly
        // defaultValue.
        return java.lang.Double.longBitsToDouble(
            sharedPref.getLong(
                key,
                java.lang.Double.doubleToLongBits(
                    defaultValue
                )
            )
        )
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return sharedPref.getLong(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String): String {
        // The elvis also covers a key that is present but holds null.
        return sharedPref.getString(key, defaultValue) ?: defaultValue
    }

    fun getStringSet(key: String, defaultValue: ArraySet<String>): ArraySet<String> {
        // Returns a new ArraySet copy, or the default when the key is missing.
        return sharedPref.getStringSet(key, null)?.let { ArraySet<String>(it) } ?: defaultValue
    }

    fun getAll(): MutableMap<String, *> {
        return sharedPref.all
    }
    // endregion

    // region Setters

    fun putBoolean(key: String, value: Boolean) {
        // The inner apply() is Editor.apply, which updates memory at once and writes to disk in
        // the background.
        editor.apply {
            putBoolean(key, value)
            apply()
        }
    }

    fun putIntArray(key: String, value: IntArray) {
        editor.apply {
            // Entries left over from an earlier, longer array stay stored, but getIntArray never
            // reads past this length.
            putInt("${key}Length", value.size)
            val entryKey = "${key}Entry"
            for (i in value.indices) {
                putInt(entryKey + i, value[i])
            }
            apply()
        }
    }

    fun putInt(key: String, value: Int) {
        editor.apply {
            putInt(key, value)
            apply()
        }
    }

    fun putFloat(key: String, value: Float) {
        editor.apply {
            putFloat(key, value)
            apply()
        }
    }

    fun putDouble(key: String, value: Double) {
        editor.apply {
            putLong(key, java.lang.Double.doubleToRawLongBits(value))
            apply()
        }
    }

    fun putLong(key: String, value: Long) {
        editor.apply {
            putLong(key, value)
            apply()
        }
    }

    fun putString(key: String, value: String) {
        editor.apply {
            putString(key, value)
            apply()
        }
    }

    fun putStringSet(key: String, value: ArraySet<String>) {
        editor.apply {
            putStringSet(key, value)
            apply()
        }
    }
    // endregion

    fun remove(key: String) {
        // Removes only this exact key, so for an int array the "Length" and "Entry" keys must be
        // removed separately.
        editor.remove(key).apply()
    }

    fun contains(key: String): Boolean {
        return sharedPref.contains(key)
    }

    companion object {
        /**
         * Set on the first call and then reused, so later contexts passed to getPreferences have
         * no effect.
         */
        private var _instance: PreferenceService? = null
        fun getPreferences(appContext: Context): PreferenceService {
            return if (_instance == null) {
                _instance = PreferenceService(appContext)
                _instance!!
            } else {
                _instance!!
            }
        }
    }
}
