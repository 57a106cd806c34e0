package layout.size

import android.content.Context
import kotlin.math.max

/**
 * A [SizeResolver] backed by a [Context].
 *
 * Both sides of the resolved size equal the longer side of the display.
 */
class ContextSizeResolver(private val context: Context) : SizeResolver {

    override suspend fun size(): Size {
        val displayMetrics = context.resources.displayMetrics
        // Both sides take the longer display side so one size covers either orientation, e.g.
        // 1080x2400 gives 2400x2400.
        val dimension = Dimension(max(displayMetrics.widthPixels, displayMetrics.heightPixels))
        return Size(dimension, dimension)
    }

    /**
     * Two resolvers over the same Context are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContextSizeResolver) return false
        return context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }
}
