package app.ui.list

/**
 * For lists whose full-span rows (headers) group the rows after them.
 */
interface SpanLookup {
    /**
     * The position of the full-span row that the row at position belongs to.
     */
    fun getSpanSize(position: Int): Int

    fun isFullSpan(position: Int): Boolean
}
