package com.evrerix.pos.ui.components

// Maps a list index to the key of the item at that position.
class OrderSummaryItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
