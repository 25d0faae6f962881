/*
 * Lists the day's transactions from the view model, leaving out Z-Report entries, and gives each
 * row a red refund button. The button opens that row's confirmation dialog. Confirming plays a
 * long-press haptic, passes the transaction to viewModel.refundTransaction and closes the dialog,
 * while Cancel or dismissing closes it with no refund.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

import com.evrerix.pos.ui.POSViewModel

@Composable
fun RefundsTab(viewModel: POSViewModel) {
    // Only entries whose method is exactly "Z-Report" are dropped, and the filter runs again on
    // every recomposition.
    val recentTxns = viewModel.dailyTransactions.filter { it.method != "Z-Report" }

    // The haptic handle is read here in composable scope because the confirm button's onClick
    // lambda is not composable and cannot read composition locals itself.
    val haptic = LocalHapticFeedback.current

    Column(modifier = Modifier.padding(16.dp)) {
        Text("Recent Transactions (Refund/Void)", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))

        LazyColumn {
            // Each row remembers its own dialog flag, and since items gets no key, that flag is
            // tied to the row's position in the list.
            items(recentTxns) { tx ->
                var showRefundConfirm by remember { mutableStateOf(false) }

                ListItem(
                    headlineContent = { Text("R${tx.amount} - ${tx.method}") },
                    supportingContent = { Text(tx.itemsSummary) },
                    trailingContent = {
                        IconButton(onClick = { showRefundConfirm = true }) {
                            Icon(Icons.Default.Refresh, "Refund", tint = Color.Red)
                        }
                    }
                )

                // The dialog is part of the composition only while this row's flag is true, so at
                // most one dialog per row can show.
                if (showRefundConfirm) {
                    // On confirm the haptic fires first, then the refund call, and the flag is
                    // reset last so the dialog closes.
                    AlertDialog(
                        onDismissRequest = { showRefundConfirm = false },
                        title = { Text("Refund Transaction?") },
                        text = { Text("This will restock items and log a negative transaction.") },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    viewModel.refundTransaction(tx)
                                    showRefundConfirm = false
                                },
                                colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
                            ) { Text("Refund") }
                        },
                        dismissButton = {
                            TextButton(onClick = { showRefundConfirm = false }) { Text("Cancel") }
                        }
                    )
                }
            }
        }
    }
}
