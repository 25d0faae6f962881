/*
 * Collects a name and price for a one-off item; ADD ITEM is enabled only with a non-blank name and
 * a price above zero, and it passes the trimmed name and the price to onConfirm without closing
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
fun MiscItemDialog(onDismiss: () -> Unit, onConfirm: (String, Double) -> Unit) {
    var name by remember { mutableStateOf("") }
    var priceText by remember { mutableStateOf("") }
    // Recomputed on each recomposition from the text, so e.g. 2.5 gives 2.5 and 1.2.3 gives null.
    val price = priceText.toDoubleOrNull()

    GlassDialog("MISC ITEM", onDismiss) {
        GlassTextField(name, { name = it }, "ITEM NAME")
        Spacer(Modifier.height(12.dp))
        GlassTextField(priceText, { if (it.isAmountInput()) priceText = it }, "PRICE (£)", keyboardType = KeyboardType.Decimal)
        GlassDialogActions("ADD ITEM", name.isNotBlank() && price != null && price > 0, onDismiss, { onConfirm(name.trim(), price!!) })
    }
}
