/*
 * Checks the size resolvers. A fixed resolver returns its size, and the context resolver returns a
 * square whose side is the display's longer side. A view's resolver takes its width from the
 * layout params, minus horizontal padding unless told otherwise, and leaves a wrap-content height
 * undefined. A view with no size yet suspends until it is laid out and a pre-draw pass is
 * dispatched.
 */
package layout.size

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SizeResolverTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun resolversGiveTheirSizes() = runBlocking {
        assertEquals(Size(300, 200), FixedSizeResolver(Size(300, 200)).size())
        val metrics = context.resources.displayMetrics
        val side = maxOf(metrics.widthPixels, metrics.heightPixels)
        assertEquals(Size(side, side), ContextSizeResolver(context).size())

        val view = View(context)
        view.layoutParams = ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setPadding(10, 0, 10, 0)
        // 120 px minus 10 px of padding on each side gives 100, and WRAP_CONTENT has no fixed
        // value, so the height stays Dimension.Undefined.
        assertEquals(Size(Dimension(100), Dimension.Undefined), view.create().size())
        assertEquals(Size(Dimension(120), Dimension.Undefined), view.create(subtractPadding = false).size())
    }

    @Test
    fun aViewWithoutASizeIsWaitedForUntilLaidOut() {
        val view = View(context)
        // Dispatchers.Unconfined runs the block on this thread up to its first suspension, so the
        // resolver is already waiting when the checks below run.
        val size = GlobalScope.async(Dispatchers.Unconfined) { view.create().size() }
        assertFalse(size.isCompleted)
        view.layout(0, 0, 80, 60)
        // The view is in no window, so nothing dispatches pre-draw on its own; it is called here
        // to resume the waiting coroutine.
        view.viewTreeObserver.dispatchOnPreDraw()
        // getCompleted throws while the Deferred is still running, so this also checks that the
        // resumption happened synchronously.
        assertEquals(Size(80, 60), size.getCompleted())
    }
}
