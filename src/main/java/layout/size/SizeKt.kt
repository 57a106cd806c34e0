/*
 * Builds a Size from two Ints and tests whether a Size equals ORIGINAL.
 */
package layout.size

fun Size(width: Int, height: Int) = Size(Dimension(width), Dimension(height))

val Size.isOriginal: Boolean
    get() = this == Size.ORIGINAL
