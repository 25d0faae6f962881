/*
 * Text-change callback for the delivery quantity field: each edit stores the raw text in the
 * shared state without parsing it.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.runtime.MutableState

private class DeliveryQtyChangeAction(
    private val deliveryQty: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setDeliveryQty(deliveryQty, text)
    }
}

/**
 * SubmitDeliveryAction also calls this, with an empty string, to clear the field after a submit.
 */
internal fun setDeliveryQty(state: MutableState<String>, text: String) { state.value = text }
