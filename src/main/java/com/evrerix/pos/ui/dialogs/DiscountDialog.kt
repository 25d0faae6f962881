/*
 * Asks for a discount in pounds and on APPLY passes it to onConfirm, then calls onDismiss itself;
 * APPLY is enabled only while the text parses as a number, which amount!! relies on, and zero
 * passes.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun DiscountDialog(onDismiss: () -> Unit, onConfirm: (Double) -> Unit) {
    var amountText by remember { mutableStateOf("") }
    val amount = amountText.toDoubleOrNull()

    GlassDialog("APPLY DISCOUNT", onDismiss) {
        GlassTextField(amountText, { if (it.isAmountInput()) amountText = it }, "DISCOUNT (£)", keyboardType = KeyboardType.Decimal)
        GlassDialogActions("APPLY", amount != null, onDismiss, { onConfirm(amount!!); onDismiss() })
    }
}
