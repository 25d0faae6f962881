/*
 * Records cash taken from the till: TAKE CASH is enabled only with an amount above zero and a
 * non-blank reason, and it passes the amount and the trimmed reason to onConfirm without closing
 * the dialog itself.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun PettyCashDialog(onDismiss: () -> Unit, onConfirm: (Double, String) -> Unit) {
    var amountText by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // Parsed on every recomposition; text such as 1.2.3 that slips past isAmountInput gives null
    // and keeps the button disabled.
    val amount = amountText.toDoubleOrNull()

    GlassDialog("PETTY CASH", onDismiss) {
        GlassTextField(amountText, { if (it.isAmountInput()) amountText = it }, "AMOUNT (£)", keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.height(12.dp))
        GlassTextField(reason, { reason = it }, "REASON")
        GlassDialogActions("TAKE CASH", amount != null && amount > 0 && reason.isNotBlank(), onDismiss, { onConfirm(amount!!, reason.trim()) })
    }
}
