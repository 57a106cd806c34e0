package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Create a [ListenableFuture] that completes when the original [Deferred] completes. If the [Deferred]
 * completes exceptionally or is cancelled, the [ListenableFuture] will complete exceptionally or be cancelled respectively.
 *
 * @param tag Debug tag for the future.
 */
@ExperimentalCoroutinesApi
fun <T> Deferred<T>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<T> {
    // The lambda's return value becomes the debug label of the returned future.
    return CallbackToFutureAdapter.getFuture {
        invokeOnCompletion { cause ->
            when (cause) {
                // A null cause means normal completion, so getCompleted() returns the value rather
                // than throwing.
                null -> it.set(getCompleted())
                is CancellationException -> it.setCancelled()
                else -> it.setException(cause)
            }
        }
        tag
    }
}
