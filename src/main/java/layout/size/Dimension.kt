/*
 * Models one side of a Size as either a positive pixel count or the Undefined singleton. Px
 * compares and hashes by its pixel value, so two sizes with equal pixels match.
 */
package layout.size

/**
 * One dimension of a [Size]: a positive pixel value or undefined.
 */
sealed class Dimension {

    class Px(val pixels: Int) : Dimension() {
        init {
            // Zero or negative input throws IllegalArgumentException, so every Px holds at least
            // 1.
            require(pixels > 0) { "px must be > 0." }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Px) return false
            return pixels == other.pixels
        }

        override fun hashCode(): Int {
            return pixels
        }

        override fun toString(): String {
            return "$pixels"
        }
    }

    object Undefined : Dimension() {
        override fun toString() = "Dimension.Undefined"
    }
}
