/*
 * Builds the work sheet admin tab, which totals takings per staff member for today, the last seven
 * days or the current calendar month, and can send those totals to print. A remembered view mode
 * picks the period, and staffTotals is rebuilt from the view model's daily or monthly transactions
 * whenever the mode or either list changes. That same list feeds both the on-screen rows and
 * viewModel.printWorkSheet, whose callback text is kept in printResult and shown under the header.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.PrintWorkSheetRevenueComparator
import com.evrerix.pos.ui.WorkSheetViewMode
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.GlassPanel
import java.util.Calendar
import java.util.Locale

@Composable
fun WorkSheetTab(viewModel: POSViewModel) {
    val labels = ComposableSingletonsWorkSheetTab
    // Held only in this composition, so the tab starts on DAY each time it enters composition.
    var viewMode by remember { mutableStateOf(WorkSheetViewMode.DAY) }
    // null shows no status line; it is set to a placeholder before printing and then to whatever
    // text the print callback returns.
    var printResult by remember { mutableStateOf<String?>(null) }
    // Keyed on the mode and both transaction lists, so switching mode or receiving new
    // transactions rebuilds the totals; with the keys unchanged the cached list is reused,
    // including the time window fixed by now.
    val staffTotals = remember(viewMode, viewModel.dailyTransactions, viewModel.monthlyTransactions) {
        val now = Calendar.getInstance()
        val source = when (viewMode) {
            WorkSheetViewMode.DAY -> viewModel.dailyTransactions
            // Seven days back from now in milliseconds, 7 × 24 × 3,600,000 = 604,800,000, taken
            // from the monthly list rather than the daily one.
            WorkSheetViewMode.WEEKLY -> viewModel.monthlyTransactions.filter { it.timestamp >= now.timeInMillis - 7 * 24 * 3_600_000L }
            WorkSheetViewMode.MONTH -> viewModel.monthlyTransactions.filter { t ->
                val cal = Calendar.getInstance().apply { timeInMillis = t.timestamp }
                // Keeps only transactions in the same year and month as now in the device's
                // default time zone, so on the first of a month only that day's sales remain.
                cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
            }
        }
        // Refunds and the pettycash, wastage and nosale methods (exact, case-sensitive match) are
        // dropped so only sales count. Each person then gets their summed amount and transaction
        // count, e.g. Alice with 5.50 and 7.00 becomes Alice to (12.5 to 2). Transactions with no
        // staff name are pooled under Unknown, together with anyone actually named Unknown.
        source.filter { !it.isRefunded && it.method !in listOf("pettycash", "wastage", "nosale") }
            .groupBy { it.staffName ?: "Unknown" }
            .map { (name, txs) -> name to (txs.sumOf { it.amount } to txs.size) }
            .sortedWith(PrintWorkSheetRevenueComparator())
    }

    CompositionLocalProvider(LocalContentColor provides Color.White) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("WORK SHEET", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.weight(1f))
                    SingleChoiceSegmentedButtonRow {
                        // The three modes and the count 3 passed to itemShape must stay in step,
                        // since itemShape uses index and count to round only the outer ends of the
                        // row.
                        listOf(WorkSheetViewMode.DAY to labels.dayLabel, WorkSheetViewMode.WEEKLY to labels.weeklyLabel, WorkSheetViewMode.MONTH to labels.monthLabel)
                            .forEachIndexed { i, (mode, label) ->
                                SegmentedButton(
                                    selected = viewMode == mode,
                                    onClick = { viewMode = mode },
                                    shape = SegmentedButtonDefaults.itemShape(i, 3),
                                    colors = SegmentedButtonDefaults.colors(
                                        activeContainerColor = Color.White.copy(alpha = 0.2f),
                                        activeContentColor = Color.White,
                                        inactiveContainerColor = Color.Transparent,
                                        inactiveContentColor = Color.White.copy(alpha = 0.5f)
                                    ),
                                    icon = labels.emptyIcon,
                                    label = label
                                )
                            }
                    }
                    Spacer(Modifier.width(12.dp))
                    GlassButton(
                        onClick = { printResult = "Printing..."; viewModel.printWorkSheet(staffTotals) { printResult = it } },
                        modifier = Modifier.height(56.dp).width(150.dp),
                        color = Color(0xFF34C759),
                        content = labels.printButtonContent
                    )
                }
                printResult?.let { Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
                Spacer(Modifier.height(16.dp))
            }
            item(content = labels.staffPerformanceHeader)
            if (staffTotals.isEmpty()) item(content = labels.noStaffDataMessage)
            items(staffTotals) { (name, totals) ->
                GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f, cornerRadius = 12.dp) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        labels.personIcon()
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(name.uppercase(), color = Color.White, fontWeight = FontWeight.Black)
                            // totals.second is the transaction count and totals.first the summed
                            // amount from the grouping above.
                            Text("${totals.second} SALES", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                        }
                        // Formatted with Locale.UK to two decimals, so 12.5 shows as £12.50
                        // whatever the device's locale.
                        Text("£${String.format(Locale.UK, "%.2f", totals.first)}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            item(content = labels.bottomSpacer)
        }
    }
}
