/*
 * Removes one unit by passing the product name and -1.0 to the add-stock callback, which therefore
 * receives signed amounts.
 */
package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Product

private class RemoveStockAction(
    private val onAddStock: (String, Double) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        onAddStock(product.name, -1.0)
    }
}
