/*
 * Adds one unit of stock for the product by passing its name and 1.0 to the add-stock callback
 * when invoked.
 */
package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Product

private class AddOneStockAction(
    private val onAddStock: (String, Double) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        onAddStock(product.name, 1.0)
    }
}
