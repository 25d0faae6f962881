/*
 * Adds one case-sized batch of stock: when invoked, it works out the product's case size and
 * passes the name and that amount to the add-stock callback.
 */
package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Product

private class AddStockAction(
    private val onAddStock: (String, Double) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        val name = product.name
        val caseSize = caseSizeForProduct(product)
        onAddStock(name, caseSize)
    }
}

private fun caseSizeForProduct(product: Product): Double {
    // Branch order matters: the category test is checked first, so a spirits product whose unit
    // contains "pint" still gets 28.0, and anything matching neither test gets 24.0.
    return when {
        product.categoryId.lowercase() == "spirits" -> 28.0
        product.unit.lowercase().contains("pint") -> 88.0
        else -> 24.0
    }
}
