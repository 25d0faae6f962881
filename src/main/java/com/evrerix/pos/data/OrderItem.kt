/*
 * Prices one order line: a base unit price, plus the double-up price when set, times quantity,
 * with voided lines totalling zero.
 */
package com.evrerix.pos.data

data class OrderItem(
    val product: Product = Product(),
    val quantity: Int = 0,
    val isDouble: Boolean = false,
    val voidedReason: String? = null,
    val modifiers: List<String> = emptyList(),
    val isMemberPrice: Boolean = false
) {
    val unitPrice: Double get() {
        // Members pay the member price if set, else list price less 0.20 only when unit or name
        // holds "Pint" in any case, so a 5.00 pint gives 4.80.
        val basePrice = if (isMemberPrice) product.memberPrice ?: if (!product.unit.contains("Pint", true) && !product.name.contains("Pint", true)) roundTo2Decimals(product.price) else roundTo2Decimals(product.price - 0.20) else roundTo2Decimals(product.price)
        val mod = if (isDouble) product.modifierPrice?.let { roundTo2Decimals(it) } ?: 0.0 else 0.0
        return roundTo2Decimals(basePrice + mod)
    }
    val totalPrice: Double get() = if (voidedReason != null) 0.0 else roundTo2Decimals(unitPrice * quantity)
    /**
     * The line at the price charged, and at list price plus any double-up price, whether or not
     * it is voided.
     */
    val pricePaid: Double get() = roundTo2Decimals(unitPrice * quantity)
    /**
     * List price with no member or pint discount, counted even when the line is voided.
     */
    val originalModPrice: Double get() = roundTo2Decimals((product.price + if (isDouble) product.modifierPrice ?: 0.0 else 0.0) * quantity)
}
