package layout.size

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [SizeResolver] that measures [view]: the size its layout params fix, else its laid-out size (a
 * wrap_content side is [Dimension.Undefined]), less its padding when [subtractPadding]. A view that has
 * no size yet is waited for until it is laid out.
 */
interface ViewSizeResolver : SizeResolver {

    val view: View

    val subtractPadding: Boolean

    override suspend fun size(): Size {
        measuredSize()?.let { return it }
        return suspendCancellableCoroutine { continuation ->
            val observer = view.viewTreeObserver
            val listener = object : ViewTreeObserver.OnPreDrawListener {
                private var done = false

                override fun onPreDraw(): Boolean {
                    val size = measuredSize()
                    if (size != null && !done) {
                        done = true
                        removeListener(observer, this)
                        continuation.resume(size)
                    }
                    return true
                }
            }
            observer.addOnPreDrawListener(listener)
            continuation.invokeOnCancellation { removeListener(observer, listener) }
        }
    }
}

private fun ViewSizeResolver.measuredSize(): Size? {
    val width = dimension(view.layoutParams?.width ?: -1, view.width,
        if (subtractPadding) view.paddingLeft + view.paddingRight else 0) ?: return null
    val height = dimension(view.layoutParams?.height ?: -1, view.height,
        if (subtractPadding) view.paddingTop + view.paddingBottom else 0) ?: return null
    return Size(width, height)
}

private fun dimension(paramSize: Int, viewSize: Int, paddingSize: Int): Dimension? {
    if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) return Dimension.Undefined
    if (paramSize - paddingSize > 0) return Dimension(paramSize - paddingSize)
    if (viewSize - paddingSize > 0) return Dimension(viewSize - paddingSize)
    return null
}

private fun ViewSizeResolver.removeListener(observer: ViewTreeObserver, listener: ViewTreeObserver.OnPreDrawListener) {
    // the observer taken at the start may have died when the view was attached
    if (observer.isAlive) observer.removeOnPreDrawListener(listener) else view.viewTreeObserver.removeOnPreDrawListener(listener)
}
