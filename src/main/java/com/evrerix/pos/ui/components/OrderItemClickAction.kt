/*
 * Zero-argument function that calls the stored callback with its stored order item.
 */
package com.evrerix.pos.ui.components

import com.evrerix.pos.data.OrderItem

private class OrderItemClickAction(
    private val onItemClick: (OrderItem) -> Unit,
    private val item: OrderItem,
) : () -> Unit {
    override fun invoke() = onItemClick(item)
}
