/*
 * Immutable order or tab; its money fields are recomputed from the items on each read.
 */
package com.evrerix.pos.data

import java.util.UUID

/**
 * Represents a full order or tab.
 */
data class Order(
    val id: String = UUID.randomUUID().toString(),
    val items: List<OrderItem> = emptyList(),
    val tableNumber: Int? = null,
    val isPaid: Boolean = false,
    val isRefunded: Boolean = false,
    val discountAmount: Double = 0.0,
    val staffName: String? = null,
    val tabName: String? = null,
    val isMemberMode: Boolean = true
) {
    /**
     * A discount larger than the item sum clamps the total to zero.
     */
    val total: Double get() = (items.sumOf { it.totalPrice } - discountAmount).coerceAtLeast(0.0).roundTo2Decimals()
    /**
     * Treats total as VAT-inclusive at 20%: a total of 12.00 gives a subtotal of 10.00 and vat of
     * 2.00.
     */
    val subtotal: Double get() = (total / 1.2).roundTo2Decimals()
    val vat: Double get() = (total - subtotal).roundTo2Decimals()
}
