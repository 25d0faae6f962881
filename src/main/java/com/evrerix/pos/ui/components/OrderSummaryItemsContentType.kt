package com.evrerix.pos.ui.components

// Maps a list index to the content type of the item at that position.
class OrderSummaryItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
