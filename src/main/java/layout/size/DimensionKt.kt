package layout.size

/**
 * A pixel [Dimension]; px must be > 0.
 */
fun Dimension(px: Int) = Dimension.Px(px)
