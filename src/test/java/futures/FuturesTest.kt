/*
 * Checks that asListenableFuture on a CompletableDeferred follows it. The future stays pending
 * until the deferred completes and then yields the same value. A failure arrives wrapped in an
 * ExecutionException whose cause is the original exception, and cancelling the deferred leaves the
 * future cancelled.
 */
package futures

import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class FuturesTest {

    @Test
    fun futureFollowsTheDeferred() {
        val value = CompletableDeferred<String>()
        val future = value.asListenableFuture()
        assertFalse(future.isDone)
        value.complete("4500")
        // The one-second timeout makes the test fail instead of hanging if the value never reaches
        // the future.
        assertEquals("4500", future.get(1, TimeUnit.SECONDS))

        val failing = CompletableDeferred<String>()
        val failed = failing.asListenableFuture()
        failing.completeExceptionally(IOException("no link"))
        try {
            failed.get(1, TimeUnit.SECONDS)
            throw AssertionError("no exception")
        } catch (e: ExecutionException) {
            assertTrue(e.cause is IOException)
        }

        val cancelling = CompletableDeferred<String>()
        val cancelled = cancelling.asListenableFuture()
        cancelling.cancel()
        // isCancelled is read right after cancel() with no waiting, so the cancellation must reach
        // the future at once.
        assertTrue(cancelled.isCancelled)
    }
}
