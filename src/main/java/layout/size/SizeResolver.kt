package layout.size

/**
 * Gives the [Size] to load an image at.
 */
interface SizeResolver {

    suspend fun size(): Size
}
