/*
 * Shows the running totals for the current trading day in a Material alert dialog. The overall
 * total sits in a highlighted card, followed by the cash and card figures, then a note that the
 * Z-Read in Settings is what clears the till. Every figure is read from the DailyReport passed in
 * and shown in pounds to two decimals. The only outward effect is calling onDismiss.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.DailyReport
import java.util.Locale

/**
 * Read-only view of dailyReport: nothing here changes it, so it can be shown any number of times
 * without touching the totals. Tapping outside and pressing Done both end in onDismiss, but only
 * Done gives haptic feedback.
 */
@Composable
fun XReadDialog(dailyReport: DailyReport, onDismiss: () -> Unit) {
    // Read during composition so the button's click lambda, which runs later outside composition,
    // can still trigger feedback.
    val haptic = LocalHapticFeedback.current
    // AlertDialog also sends the system back press to onDismissRequest, not just taps outside.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onDismiss()
            }) { Text("Done") }
        },
        title = { Text("X-Read (Intermediate)") },
        text = {
            Column {
                // The primaryContainer colour from the current MaterialTheme sets the total apart
                // from the dialog surface. This dialog uses plain Material components, not the
                // glass dialog helpers.
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Locale.UK keeps a dot as the decimal separator whatever the device
                        // locale, and "%.2f" gives exactly two places, so 7.5 shows as "£7.50".
                        Text(
                            text = "Current Total: £${String.format(Locale.UK, "%.2f", dailyReport.total)}",
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Each figure is formatted on its own; nothing checks that cash and card
                        // add up to the total.
                        Text(text = "Cash in Drawer: £${String.format(Locale.UK, "%.2f", dailyReport.cash)}", style = MaterialTheme.typography.titleMedium)
                        Text(text = "Card Payments: £${String.format(Locale.UK, "%.2f", dailyReport.card)}", style = MaterialTheme.typography.titleMedium)
                    }
                }
                // This is text only; nothing in this dialog opens Settings or starts a Z-Read.
                Text("Note: This does not clear the till. To clear, perform a Z-Read in Settings.", style = MaterialTheme.typography.bodySmall)
            }
        }
    )
}
