package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Product

/**
 * Key lambda generator for the Product Grid.
 */
class StockProductKey(
    private val key: (Product) -> Any,
    private val items: List<Product>
) : (Int) -> Any {
    /**
     * The supplied key lambda must give a different value for each product in items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
