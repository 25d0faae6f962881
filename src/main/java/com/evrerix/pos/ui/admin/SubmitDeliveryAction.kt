/*
 * Submits the typed delivery quantity as a stock change for the product, then clears the field and
 * plays a long-press haptic.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.evrerix.pos.data.Product

private class SubmitDeliveryAction(
    private val deliveryQty: MutableState<String>,
    private val onAddStock: (String, Double) -> Unit,
    private val product: Product,
    private val haptic: HapticFeedback,
) : () -> Unit {
    override fun invoke() {
        // If the text does not parse as a number, such as "" or "12a", the whole block is skipped:
        // no stock is added, the text stays and no haptic plays. "5" adds 5.0, and "-3" also
        // parses and is passed on as it is.
        deliveryQty.value.toDoubleOrNull()?.let { qty ->
            onAddStock(product.name, qty)
            // The field is cleared only after onAddStock returns, so a callback that throws leaves
            // the typed text in place.
            setDeliveryQty(deliveryQty, "")
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }
}
