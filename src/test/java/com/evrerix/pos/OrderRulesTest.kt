/*
 * Checks OrderItem unit prices and Order totals on plain objects, with no UI involved.
 */
package com.evrerix.pos

import com.evrerix.pos.data.Order
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderRulesTest {
    private val pint = Product("1", "Carling Pint", 5.50, "Draught", "Lager", "Pint", null, null)
    private val half = Product("2", "Carling Half", 2.90, "Draught", "Lager", "Half", null, null)
    private val vodka = Product("3", "Smirnoff", 3.20, "Spirits", "Vodka", "25ml", 3.00, 2.50)

    private fun price(product: Product, member: Boolean, double: Boolean = false) = OrderItem(product, 1, double, isMemberPrice = member).unitPrice

    @Test
    fun membersGetTheSetPriceOrTwentyPenceOffAPintAndDoublesAddTheirPrice() {
        // Without a member price, a member pint costs 20p less (5.50 → 5.30), and so does the same
        // product with unit Bottle. The half gets no reduction. A set member price of 5.00 wins
        // outright. The vodka double adds 2.50: 3.20 → 5.70, and 3.00 → 5.50 for members.
        assertEquals(
            listOf(5.50, 5.30, 5.30, 2.90, 5.00, 3.20, 3.00, 5.70, 5.50),
            listOf(
                price(pint, false), price(pint, true), price(pint.copy(unit = "Bottle"), true), price(half, true),
                price(pint.copy(memberPrice = 5.00), true), price(vodka, false), price(vodka, true), price(vodka, false, double = true),
                price(vodka, true, double = true)
            )
        )
    }

    @Test
    fun theTotalLeavesOutVoidsTakesTheDiscountDownToZeroAndHoldsTwentyPercentVat() {
        val order = Order(
            items = listOf(OrderItem(pint, 2), OrderItem(vodka, 1, isDouble = true), OrderItem(half, 3, voidedReason = "Spillage")),
            discountAmount = 1.00,
            isMemberMode = false
        )
        // Two non-member pints give 11.00 and the double gives 5.70, while the voided halves are
        // left out: 16.70 − 1.00 = 15.70. VAT is held within it at 20%: 15.70 / 1.2 = 13.08
        // subtotal, leaving 2.62 VAT. The lists compare doubles exactly, so each value must
        // already be rounded to pennies.
        assertEquals(listOf(15.70, 13.08, 2.62), listOf(order.total, order.subtotal, order.vat))
        // A discount larger than the 16.70 of items floors the total at zero, and the subtotal and
        // VAT with it.
        assertEquals(listOf(0.0, 0.0, 0.0), order.copy(discountAmount = 20.0).let { listOf(it.total, it.subtotal, it.vat) })
    }
}
