/*
 * Holds a view and a padding flag for ViewSizeResolver. Equality and hashing cover both, so
 * resolvers for the same view and flag compare equal.
 */
package layout.size

import android.view.View

class ViewBoundSizeResolver(
    override val view: View,
    override val subtractPadding: Boolean
) : ViewSizeResolver {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewBoundSizeResolver) return false
        if (view != other.view) return false
        if (subtractPadding != other.subtractPadding) return false
        return true
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        // The usual 31-multiplier mix, so two padding flags on one view hash differently.
        result = 31 * result + subtractPadding.hashCode()
        return result
    }
}
