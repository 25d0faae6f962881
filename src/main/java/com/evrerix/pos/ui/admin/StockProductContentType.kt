package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Product

/**
 * Content type lambda generator for the Product Grid.
 */
class StockProductContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    /**
     * The content type comes from the product at index; the index must be below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
