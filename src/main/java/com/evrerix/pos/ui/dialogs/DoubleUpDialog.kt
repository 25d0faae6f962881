/*
 * Shows a yes/no dialog asking whether to make a product a double, quoting its modifier price in
 * pounds. Both buttons give a long-press haptic buzz and report the choice through onConfirm.
 * Dismissing without a button calls onDismiss instead, so callers must handle either callback.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.evrerix.pos.data.Product
import java.util.Locale

@Composable
fun DoubleUpDialog(
    product: Product,
    onDismiss: () -> Unit,
    onConfirm: (Boolean) -> Unit
) {
    val feedback = LocalHapticFeedback.current

    // A null modifierPrice shows as £0.00, and Locale.UK keeps a dot as the decimal point, so 1.5
    // shows as 1.50.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = remember(feedback, onConfirm) {
                {
                    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onConfirm(true)
                }
            }) { Text("Yes") }
        },
        dismissButton = {
            TextButton(onClick = remember(feedback, onConfirm) {
                {
                    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    // false means the double was declined, which is distinct from a dismissal.
                    onConfirm(false)
                }
            }) { Text("No") }
        },
        title = { Text("Make it a double?") },
        text = {
            Text(
                "Would you like to make this a double for an extra \u00a3" +
                    String.format(Locale.UK, "%.2f", product.modifierPrice ?: 0.0) + "?"
            )
        }
    )
}
