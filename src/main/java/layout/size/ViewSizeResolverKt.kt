/*
 * Wraps any View in a ViewBoundSizeResolver, which subtracts padding unless told otherwise.
 */
package layout.size

import android.view.View

fun <T : View> T.create(subtractPadding: Boolean = true): ViewSizeResolver {
    return ViewBoundSizeResolver(this, subtractPadding)
}
