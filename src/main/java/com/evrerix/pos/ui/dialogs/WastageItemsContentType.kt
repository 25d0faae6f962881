/*
 * Maps a list index to the content type of the product at that index.
 */
package com.evrerix.pos.ui.dialogs

import com.evrerix.pos.data.Product

class WastageItemsContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    /**
     * An index outside the items list throws when the list is read.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
