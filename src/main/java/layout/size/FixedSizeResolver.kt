package layout.size

/**
 * A [SizeResolver] that only returns a [Size] object that was passed in.
 */
class FixedSizeResolver(private val size: Size) : SizeResolver {

    override suspend fun size() = size

    /**
     * Equal when the wrapped Sizes are equal, which compares Dimension values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedSizeResolver) return false
        return size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }
}
