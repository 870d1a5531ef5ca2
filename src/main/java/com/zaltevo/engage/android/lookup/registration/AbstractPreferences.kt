/*
 * Turns stored preferences into Kotlin delegated properties. A subclass supplies a
 * PreferenceService and declares properties with the typed factory methods, for example var
 * enabled by booleanPref("enabled", false). Each factory builds a delegate that holds the service
 * and a key. Every read of the property calls the matching get method on the service with the key
 * and default, and every write calls the matching put method. No value is cached in a delegate, so
 * each read returns whatever the service gives at that moment.
 */
package com.zaltevo.engage.android.lookup.registration

import android.annotation.SuppressLint
import androidx.collection.ArraySet
import kotlin.reflect.KProperty

@SuppressLint("CommitPrefEdits")
abstract class AbstractPreferences {
    /**
     * Read once per delegate, when a factory below is called, and the delegate keeps that
     * reference. A subclass must have service ready before its delegated properties are
     * initialized: an overriding field declared below them is still null when their initializers
     * run.
     */
    protected abstract val service: PreferenceService

    /**
     * Each factory only forwards its arguments. The key is preferenceName, not the Kotlin property
     * name, so two properties given the same name share one stored value.
     */
    protected fun booleanPref(preferenceName: String, defaultValue: Boolean) =
        BooleanDelegate(service, preferenceName, defaultValue)

    protected fun intPref(preferenceName: String, defaultValue: Int) =
        IntDelegate(service, preferenceName, defaultValue)

    protected fun longPref(preferenceName: String, defaultValue: Long) =
        LongDelegate(service, preferenceName, defaultValue)

    protected fun floatPref(preferenceName: String, defaultValue: Float) =
        FloatDelegate(service, preferenceName, defaultValue)

    protected fun doublePref(preferenceName: String, defaultValue: Double) =
        DoubleDelegate(service, preferenceName, defaultValue)

    protected fun stringPref(preferenceName: String, defaultValue: String) =
        StringDelegate(service, preferenceName, defaultValue)

    /**
     * Unlike the other factories, the default here is a single Int. It is passed as defaultEntry
     * to getIntArray rather than as a default array.
     */
    protected fun intArrayPref(preferenceName: String, defaultValue: Int) =
        IntArrayDelegate(service, preferenceName, defaultValue)

    protected fun stringSetPref(preferenceName: String, defaultValue: ArraySet<String>) =
        StringSetDelegate(service, preferenceName, defaultValue)

    /**
     * Base for all the delegates. Because thisRef is typed as AbstractPreferences, these delegates
     * can back only properties declared in AbstractPreferences subclasses; the implementations
     * never read thisRef or property.
     */
    protected abstract class PrefDelegate<T>(
        val service: PreferenceService,
        val preferenceName: String
    ) {
        abstract operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): T

        abstract operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: T)
    }

    /**
     * Reads pass defaultValue along with the key so the service can fall back to it. Writes send
     * only the new value, so the delegate itself never stores the default.
     */
    protected class BooleanDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: Boolean
    ) : PrefDelegate<Boolean>(service, preferenceName) {
        override operator fun getValue(
            thisRef: AbstractPreferences, property: KProperty<*>
        ): Boolean {
            return service.getBoolean(preferenceName, defaultValue)
        }

        override operator fun setValue(
            thisRef: AbstractPreferences, property: KProperty<*>, value: Boolean
        ) {
            service.putBoolean(preferenceName, value)
        }
    }

    protected class IntDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: Int
    ) : PrefDelegate<Int>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): Int {
            return service.getInt(preferenceName, defaultValue)
        }

        override operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: Int) {
            service.putInt(preferenceName, value)
        }
    }

    protected class LongDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: Long
    ) : PrefDelegate<Long>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): Long {
            return service.getLong(preferenceName, defaultValue)
        }

        override operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: Long) {
            service.putLong(preferenceName, value)
        }
    }

    protected class FloatDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: Float
    ) : PrefDelegate<Float>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): Float {
            return service.getFloat(preferenceName, defaultValue)
        }

        override operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: Float) {
            service.putFloat(preferenceName, value)
        }
    }

    protected class DoubleDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: Double
    ) : PrefDelegate<Double>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): Double {
            return service.getDouble(preferenceName, defaultValue)
        }

        override operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: Double) {
            service.putDouble(preferenceName, value)
        }
    }

    protected class StringDelegate(
        service: PreferenceService, preferenceName: String, private val defaultValue: String
    ) : PrefDelegate<String>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): String {
            return service.getString(preferenceName, defaultValue)
        }

        override operator fun setValue(thisRef: AbstractPreferences, property: KProperty<*>, value: String) {
            service.putString(preferenceName, value)
        }
    }

    protected class IntArrayDelegate(
        service: PreferenceService, preferenceName: String, private val defaultEntry: Int
    ) : PrefDelegate<IntArray>(service, preferenceName) {
        override operator fun getValue(thisRef: AbstractPreferences, property: KProperty<*>): IntArray {
            return service.getIntArray(preferenceName, defaultEntry)
        }

        override operator fun setValue(
            thisRef: AbstractPreferences,
            property: KProperty<*>,
            value: IntArray
        ) {
            // The whole array goes to the service in one put. Changing elements of an array
            // returned by a read does not go through setValue, so assign the array back to the
            // property to store it.
            service.putIntArray(preferenceName, value)
        }
    }

    protected class StringSetDelegate(
        service: PreferenceService,
        preferenceName: String,
        private val defaultValue: ArraySet<String>
    ) :
        PrefDelegate<ArraySet<String>>(service, preferenceName) {
        override operator fun getValue(
            thisRef: AbstractPreferences,
            property: KProperty<*>
        ): ArraySet<String> {
            // ArraySet is mutable, but adding to the returned set does not call setValue. Assign
            // the changed set back to the property so it goes through putStringSet.
            return service.getStringSet(preferenceName, defaultValue)
        }

        override operator fun setValue(
            thisRef: AbstractPreferences,
            property: KProperty<*>,
            value: ArraySet<String>
        ) {
            service.putStringSet(preferenceName, value)
        }
    }
}
