/*
 * Runs a callback and then reports true, and builds MutableLiveData preset to a value.
 */
package saved.state

import androidx.lifecycle.MutableLiveData

fun consume(callback: () -> Unit): Boolean {
    callback()
    return true
}

fun <T: Any?> mutableLiveDataOf(value: T): MutableLiveData<T> {
    // Assigning value requires the main thread, so call this from it.
    return MutableLiveData<T>().apply { this.value = value }
}
