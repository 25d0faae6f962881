/*
 * Maps a list index to the key of the product at that index.
 */
package com.evrerix.pos.ui.dialogs

import com.evrerix.pos.data.Product

class WastageItemsKey(
    private val key: (Product) -> Any,
    private val items: List<Product>
) : (Int) -> Any {
    /**
     * The index must lie within the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
