/*
 * Shows the admin reports screen as one of three views, picked by two local flags: the Z-report
 * history, the detailed sales log, or the default totals card with its action buttons. The totals
 * come from viewModel.dailyReport. Closing the day runs viewModel.performZRead, whose callback
 * either prints the resulting report or opens the drawer, depending on isPrintingEnabled. A refund
 * starts when refundState holds a transaction; this shows a PIN dialog, and both of its callbacks
 * clear the selection. The caller's three lambdas handle printing and opening the drawer.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrerix.pos.data.DailyReport
import com.evrerix.pos.data.Transaction
import com.evrerix.pos.data.ZReport
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.dialogs.PinAuthDialog

import java.util.Locale

@Composable
fun ReportsTab(
    viewModel: POSViewModel,
    onPrintZReport: (ZReport) -> Unit,
    onPrintXReport: (DailyReport) -> Unit,
    onOpenDrawer: () -> Unit
) {
    var showZReports by remember { mutableStateOf(false) }
    var showDailySales by remember { mutableStateOf(false) }
    // The MutableState object is kept as a value, not just delegated, so it can be handed to
    // TransactionItem, which can write to it. The delegate on the next line reads and writes this
    // same state.
    val refundState = remember { mutableStateOf<Transaction?>(null) }
    var selectedTransactionForRefund by refundState
    val haptic = LocalHapticFeedback.current

    // The dialog is composed alongside whichever view is chosen below, for as long as a
    // transaction is selected.
    if (selectedTransactionForRefund != null) {
        // On a result, the refund is issued before the selection is cleared. Clearing it first
        // would make the non-null assertion throw.
        PinAuthDialog(
            title = "Authorize Refund",
            viewModel = viewModel,
            onDismiss = { selectedTransactionForRefund = null },
            onResult = { 
                viewModel.refundTransaction(selectedTransactionForRefund!!)
                selectedTransactionForRefund = null
            }
        )
    }

    // showZReports is checked first, so it wins if both flags are set. Each CLOSE button resets
    // only its own flag, which returns the screen to the totals view.
    if (showZReports) {
        Column {
            Text("Z-Report History", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, color = Color.White)
            Spacer(Modifier.height(16.dp))
            
            // The fixed 400dp height bounds the lazy list inside the surrounding Column.
            LazyColumn(modifier = Modifier.height(400.dp)) {
                // ReportListItem gets the whole zReports list plus the row index, and the Z-report
                // print callback.
                items(viewModel.zReports.size) { i -> ReportListItem(viewModel.zReports, i, haptic, onPrintZReport) }
            }
            Spacer(Modifier.height(16.dp))
            Button(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); showZReports = false }, modifier = Modifier.fillMaxWidth()) { Text("CLOSE") }
        }
    } else if (showDailySales) {
        Column {
            Text("Detailed Sales Log", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, color = Color.White)
            Spacer(Modifier.height(16.dp))
            LazyColumn(modifier = Modifier.height(400.dp)) {
                // TransactionItem returns a function that is then called with this item scope and
                // the index. Passing refundState lets a row select a transaction, which brings up
                // the PIN dialog above.
                items(viewModel.dailyTransactions.size) { i -> TransactionItem(viewModel.dailyTransactions, haptic, refundState)(this, i) }
            }
            Spacer(Modifier.height(16.dp))
            Button(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); showDailySales = false }, modifier = Modifier.fillMaxWidth()) { Text("CLOSE") }
        }
    } else {
        Text("NEX (Current Totals)", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, color = Color.White)
        Card(Modifier.fillMaxWidth().padding(vertical = 16.dp), colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.1f)), border = BorderStroke(1.dp, Color.White.copy(alpha = 0.2f))) {
            Column(Modifier.padding(24.dp)) {
                // Locale.UK keeps the decimal point fixed whatever the device locale is.
                Text("Current Total: £${"%.2f".format(Locale.UK, viewModel.dailyReport.total)}", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black, color = Color.White)
                // The "%.2f" pattern always shows two decimals, so a cash total of 7.5 appears as
                // £7.50.
                Text("Cash in Drawer: £${"%.2f".format(Locale.UK, viewModel.dailyReport.cash)}", style = MaterialTheme.typography.titleMedium, color = Color.White.copy(alpha = 0.8f))
                Text("Card Payments: £${"%.2f".format(Locale.UK, viewModel.dailyReport.card)}", style = MaterialTheme.typography.titleMedium, color = Color.White.copy(alpha = 0.8f))
                // Only the X-read path below leaves the totals in place; performZRead is the call
                // that closes the day.
                Text("(X-Read does not clear the till)", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.5f))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The report arrives through the callback. With printing on, it goes to
            // onPrintZReport. Otherwise onOpenDrawer runs instead and nothing is printed.
            GlassButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.performZRead { report -> if (viewModel.isPrintingEnabled) onPrintZReport(report) else onOpenDrawer() } }, modifier = Modifier.weight(1f).height(65.dp), containerColor = Color.Red, cornerRadius = 32.dp) {
                Text("CLOSE DAY (Z)", fontSize = 18.sp, fontWeight = FontWeight.Black, color = Color.White)
            }
            GlassButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); showZReports = true }, modifier = Modifier.weight(1f).height(65.dp), containerColor = Color(0xFF007AFF), cornerRadius = 32.dp) {
                Text("Z REPORTS", fontSize = 18.sp, fontWeight = FontWeight.Black, color = Color.White.copy(alpha = 0.9f))
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // With printing on, a manual drawer open is recorded and the current dailyReport is
            // passed to the caller to print. With printing off, the view model is only asked to
            // open the drawer, and no X-read is produced.
            GlassButton(onClick = { 
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                if (viewModel.isPrintingEnabled) {
                    viewModel.recordManualDrawerOpen()
                    onPrintXReport(viewModel.dailyReport)
                } else {
                    viewModel.openDrawerNow()
                }
            }, modifier = Modifier.weight(1f).height(65.dp), containerColor = Color(0xFF34C759), cornerRadius = 32.dp) {
                Text("PRINT X-READ", fontSize = 18.sp, fontWeight = FontWeight.Black, color = Color.White.copy(alpha = 0.9f))
            }
            // This only switches to the sales log view, which reads viewModel.dailyTransactions.
            GlassButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); showDailySales = true }, modifier = Modifier.weight(1f).height(65.dp), containerColor = Color(0xFF5856D6), cornerRadius = 32.dp) {
                Text("DAILY LOG", fontSize = 18.sp, fontWeight = FontWeight.Black, color = Color.White.copy(alpha = 0.9f))
            }
        }
    }
}
