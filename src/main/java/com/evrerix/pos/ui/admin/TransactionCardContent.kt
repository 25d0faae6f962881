/*
 * Draws the body of one transaction card: a header with a readable title and the amount in pounds,
 * the items summary, an optional staff line, and a refund button for unrefunded transactions.
 * Pressing that button refunds nothing by itself. It gives long-press haptic feedback and stores
 * the transaction in the caller-owned txToRefund state, leaving the next step to whoever observes
 * that state.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Transaction
import java.util.Locale

@Composable
internal fun ColumnScope.TransactionCardContent(
    transaction: Transaction,
    feedback: HapticFeedback,
    txToRefund: MutableState<Transaction?>
) {
    Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                // Three method codes get fixed labels, and any other method is shown upper-cased,
                // so "card" becomes "CARD".
                val title = when (transaction.method) {
                    "pettycash" -> "PETTY CASH"
                    "nosale" -> "MANUAL DRAWER OPEN"
                    "wastage" -> "WASTAGE"
                    else -> transaction.method.uppercase()
                }
                // Refunded transactions stay listed, with " (REFUNDED)" added to the title.
                Text(
                    "$title${if (transaction.isRefunded) " (REFUNDED)" else ""}",
                    color = Color.White,
                    fontWeight = FontWeight.Black
                )
                // Locale.UK fixes the decimal point, so 12.5 shows as £12.50 and 3.456 as £3.46,
                // whatever the device locale.
                Text(
                    "£${String.format(Locale.UK, "%.2f", transaction.amount)}",
                    color = Color.White,
                    fontWeight = FontWeight.Black
                )
            }
            Text(
                transaction.itemsSummary,
                color = Color.White.copy(0.6f),
                style = MaterialTheme.typography.bodySmall
            )
            // The served-by line appears only when a staff name is recorded.
            transaction.staffName?.let { name ->
                Text("Served by: $name", color = Color.Cyan, style = MaterialTheme.typography.labelSmall)
            }
            // Refunded transactions get no button, so this card cannot queue the same transaction
            // again.
            if (!transaction.isRefunded) {
                // Keyed on feedback and transaction, the click lambda is kept across
                // recompositions until either of them changes.
                val onRefund = remember(feedback, transaction) {
                    {
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        txToRefund.value = transaction
                    }
                }
                TextButton(onClick = onRefund) {
                    Text("REFUND", color = Color(0xFFD32F2F), fontWeight = FontWeight.Bold)
                }
            }
        }
}
