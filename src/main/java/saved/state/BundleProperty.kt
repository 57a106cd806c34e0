/*
 * Backs properties with a nullable Bundle, one subclass per value type, each reading and writing
 * under its fixed key. Reads fall back to defaultValue when the Bundle is null, and also when the
 * key is missing. Writes to a null Bundle are silently dropped, so the next read of that property
 * still returns defaultValue.
 */
package saved.state

import android.os.Bundle
import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

sealed class BundleProperty<T>(
    val key: String,
    val defaultValue: T
) : ReadWriteProperty<Bundle?, T> {

    class BooleanProperty(
        key: String,
        defaultValue: Boolean = false
    ) : BundleProperty<Boolean>(key, defaultValue) {

        override fun getValue(thisRef: Bundle?, property: KProperty<*>): Boolean {
            // getBoolean already returns defaultValue for a missing key, so the elvis only covers
            // a null Bundle.
            return thisRef?.getBoolean(key, defaultValue) ?: defaultValue
        }

        override fun setValue(thisRef: Bundle?, property: KProperty<*>, value: Boolean) {
            thisRef?.putBoolean(key, value)
        }
    }

    class LongProperty(
        key: String,
        defaultValue: Long = 0L
    ) : BundleProperty<Long>(key, defaultValue) {

        override fun getValue(thisRef: Bundle?, property: KProperty<*>): Long {
            // As with Boolean, the elvis only matters when the Bundle itself is null.
            return thisRef?.getLong(key, defaultValue) ?: defaultValue
        }

        override fun setValue(thisRef: Bundle?, property: KProperty<*>, value: Long) {
            thisRef?.putLong(key, value)
        }
    }

    class ParcelableProperty(
        key: String,
        defaultValue: Parcelable? = null
    ) : BundleProperty<Parcelable?>(key, defaultValue) {

        override fun getValue(thisRef: Bundle?, property: KProperty<*>): Parcelable? {
            // getParcelable gives null both for a missing key and for a stored null, and either
            // case yields defaultValue.
            return thisRef?.getParcelable<Parcelable>(key) ?: defaultValue
        }

        override fun setValue(thisRef: Bundle?, property: KProperty<*>, value: Parcelable?) {
            // A null value is stored under the key, and reading it back still gives defaultValue.
            thisRef?.putParcelable(key, value)
        }
    }

    class StringProperty(
        key: String,
        defaultValue: String = ""
    ) : BundleProperty<String>(key, defaultValue) {

        override fun getValue(thisRef: Bundle?, property: KProperty<*>): String {
            // The two-argument getString also returns defaultValue when null is stored under the
            // key.
            return thisRef?.getString(key, defaultValue) ?: defaultValue
        }

        override fun setValue(thisRef: Bundle?, property: KProperty<*>, value: String) {
            thisRef?.putString(key, value)
        }
    }

    class StringListProperty(
        key: String,
        defaultValue: List<String> = emptyList()
    ) : BundleProperty<List<String>>(key, defaultValue) {

        override fun getValue(thisRef: Bundle?, property: KProperty<*>): List<String> {
            // A missing key gives defaultValue, which is an empty list unless the caller passes
            // one.
            return thisRef?.getStringArrayList(key) ?: defaultValue
        }

        override fun setValue(thisRef: Bundle?, property: KProperty<*>, value: List<String>) {
            // putStringArrayList needs an ArrayList, so the list is copied into a new one, and
            // later changes to the caller's list do not reach the Bundle.
            thisRef?.putStringArrayList(key, ArrayList(value))
        }
    }
}
