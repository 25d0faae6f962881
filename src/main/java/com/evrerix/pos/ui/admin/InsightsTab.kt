/*
 * Shows an admin sales summary for one chosen day or one chosen month. The caller passes in the
 * two transaction lists. Two pieces of local state, the period ("Today" or "Month") and the
 * selected date, choose one list and narrow it to the matching sales. Four remembered aggregations
 * are built from that narrowed list: top sellers, a sales trend, category revenue and cash/card
 * totals. A LazyColumn then draws a header with reset, date-picker and period controls, followed
 * by one panel per aggregation. showDatePicker returns a fresh Calendar, and assigning it to the
 * date state re-keys every derived value.
 */
package com.evrerix.pos.ui.admin

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Transaction
import com.evrerix.pos.ui.components.GlassPanel
import com.evrerix.pos.ui.components.LocalBubbleGlassColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun InsightsTab(
    dailyTransactions: List<Transaction>,
    monthlyTransactions: List<Transaction>
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val glassColors = LocalBubbleGlassColors.current
    // Only "Today" and "Month" are ever assigned here. Every branch below tests for "Today", so
    // any other value renders as the month view.
    var selectedPeriod by remember { mutableStateOf("Today") }
    // The Calendar is mutable, but both the reset button and the date picker replace it with a new
    // instance. That replacement is what makes the remember keys below see a change; mutating it
    // in place would leave them stale.
    var selectedDate by remember { mutableStateOf(Calendar.getInstance()) }

    // Compares year and day-of-year with the clock at the moment this is computed. Because the
    // only key is selectedDate, it is not re-evaluated when the clock passes midnight.
    val isToday = remember(selectedDate) {
        val now = Calendar.getInstance()
        selectedDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
        selectedDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    val transactions = remember(selectedDate, selectedPeriod, dailyTransactions, monthlyTransactions) {
        val year = selectedDate.get(Calendar.YEAR)
        val month = selectedDate.get(Calendar.MONTH)
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        
        // Today's day view reads from dailyTransactions; a month or a past date reads from
        // monthlyTransactions, which keeps the days already closed by a Z-read. Either list is
        // then narrowed to the selected day or month below. isToday is not a key, but it is
        // derived only from selectedDate, which is a key.
        val baseList = if (isToday && selectedPeriod == "Today") dailyTransactions else monthlyTransactions
        // Each timestamp is read as epoch milliseconds in the device's default time zone. The day
        // view needs year, month and day to all match. The month view needs only year and month,
        // so a sale on any day of the selected month passes.
        baseList.filter { t ->
            val cal = Calendar.getInstance().apply { timeInMillis = t.timestamp }
            if (selectedPeriod == "Today") {
                cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day
            } else {
                cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month
            }
        }.filter { !it.isRefunded && it.method != "pettycash" && it.method != "wastage" }
    }

    // 1. Top 5 Sellers
    val topSellers = remember(transactions) {
        val allItems = transactions.flatMap { t ->
            t.itemsSummary.split(";").mapNotNull { s ->
                // Sales log entries read "name|quantity|line total".
                val parts = s.split("|")
                // A quantity that will not parse counts as 1. Entries with fewer than three fields
                // are skipped, including the single empty piece that a blank summary splits into.
                if (parts.size >= 3) parts[0] to (parts[1].toIntOrNull() ?: 1) else null
            }
        }
        // Groups by exact name text and sums quantities. For example, "Pint|2|…" and "Pint|3|…"
        // become ("Pint", 5). The sort is stable, so tied names keep their first-seen order before
        // the cut to five.
        allItems.groupBy { it.first }
            .mapValues { it.value.sumOf { p -> p.second } }
            .toList().sortedByDescending { it.second }.take(5)
    }

    // 2. Trend Data
    val trendData = remember(transactions, selectedPeriod) {
        // Buckets are the hour (0–23) in the day view and the day of month (1–31) in the month
        // view. The bar chart relies on these ranges when it places each bar.
        val field = if (selectedPeriod == "Today") Calendar.HOUR_OF_DAY else Calendar.DAY_OF_MONTH
        // Sums amounts per bucket and sorts by bucket number. Hours or days with no sales are
        // absent from the list, not present as zero.
        transactions.groupBy { t ->
            Calendar.getInstance().apply { timeInMillis = t.timestamp }.get(field)
        }.mapValues { it.value.sumOf { t -> t.amount } }
         .toList().sortedBy { it.first }
    }

    // 3. Revenue by Category (Heuristic)
    val categoryTotals = remember(transactions) {
        // Revenue here comes from each line's third field, defaulting to 0.0 when it will not
        // parse. It is not taken from the transaction amount, so these totals need not match the
        // payment panels.
        transactions.flatMap { t ->
            t.itemsSummary.split(";").mapNotNull { s ->
                val parts = s.split("|")
                if (parts.size >= 3) {
                    val name = parts[0]
                    val total = parts[2].toDoubleOrNull() ?: 0.0
                    // Matching ignores case, and the first matching rule wins. For example, "Half
                    // Gin" lands in Draught because the Pint/Half test runs first.
                    val cat = when {
                        name.contains("Pint", true) || name.contains("Half", true) -> "Draught"
                        name.contains("Vodka", true) || name.contains("Gin", true) -> "Spirits"
                        else -> "Misc"
                    }
                    cat to total
                } else null
            }
        }.groupBy { it.first }.mapValues { it.value.sumOf { p -> p.second } }.toList().sortedByDescending { it.second }
    }

    // 4. Payment Distribution
    val paymentTotals = remember(transactions) {
        // Always yields exactly two entries. Only the exact, case-sensitive methods "Cash" and
        // "Card" are summed; sales under any other method appear in neither total.
        listOf(
            "Cash" to transactions.filter { it.method == "Cash" }.sumOf { it.amount },
            "Card" to transactions.filter { it.method == "Card" }.sumOf { it.amount }
        )
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "INSIGHTS",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Black,
                        color = Color.White
                    )
                    // Locale.UK fixes English day and month names regardless of the device
                    // language. The text is upper-cased below.
                    val sdf = if (selectedPeriod == "Today") SimpleDateFormat("EEE, dd MMM yyyy", Locale.UK) else SimpleDateFormat("MMMM yyyy", Locale.UK)
                    Text(
                        sdf.format(selectedDate.time).uppercase(),
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Bold
                    )
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The reset button appears only when another day is selected. It sets a new
                    // Calendar for the current moment, which also makes isToday true again.
                    if (!isToday) {
                        IconButton(onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            selectedDate = Calendar.getInstance()
                        }) {
                            Icon(Icons.Default.RestartAlt, contentDescription = "Today", tint = Color.White, modifier = Modifier.size(20.dp))
                        }
                    }

                    // The dialog opens on the current selection, and the picked day replaces
                    // selectedDate. That change recomputes the filtered list and every
                    // aggregation.
                    IconButton(onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showDatePicker(context, selectedDate) { d ->
                            selectedDate = d
                        }
                    }) {
                        Icon(Icons.Default.CalendarToday, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                    }

                    SingleChoiceSegmentedButtonRow {
                        // itemShape(index, count) gives the two segments their joined outer
                        // corners. The indexes must stay 0 and 1 of 2 if segments are added or
                        // reordered.
                        SegmentedButton(
                            selected = selectedPeriod == "Today",
                            onClick = { selectedPeriod = "Today" },
                            shape = SegmentedButtonDefaults.itemShape(0, 2),
                            colors = SegmentedButtonDefaults.colors(
                                activeContainerColor = Color.White.copy(alpha = 0.2f),
                                activeContentColor = Color.White,
                                inactiveContentColor = Color.White.copy(alpha = 0.5f)
                            ),
                            label = { Text("DAY", fontSize = 12.sp, fontWeight = FontWeight.Black) }
                        )
                        SegmentedButton(
                            selected = selectedPeriod == "Month",
                            onClick = { selectedPeriod = "Month" },
                            shape = SegmentedButtonDefaults.itemShape(1, 2),
                            colors = SegmentedButtonDefaults.colors(
                                activeContainerColor = Color.White.copy(alpha = 0.2f),
                                activeContentColor = Color.White,
                                inactiveContentColor = Color.White.copy(alpha = 0.5f)
                            ),
                            label = { Text("MTH", fontSize = 12.sp, fontWeight = FontWeight.Black) }
                        )
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }

        item {
            GlassPanel(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                blur = 20.dp,
                alpha = 0.15f
            ) {
                Column(Modifier.padding(20.dp)) {
                    Text("TOP 5 SELLERS (${if (selectedPeriod == "Today") "DAILY" else "MONTHLY"})", fontSize = 14.sp, color = glassColors.accent, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(20.dp))
                    if (topSellers.isEmpty()) Text("No sales data available.", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.4f))
                    else {
                        // Sold quantities are never negative. The floor of 1 keeps
                        // the width fraction below within 0..1.
                        val maxCount = topSellers.maxOf { it.second }.coerceAtLeast(1)
                        topSellers.forEach { (name, count) ->
                            Column(modifier = Modifier.padding(vertical = 6.dp)) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                                    Text(name.uppercase(), fontSize = 13.sp, color = Color.White, fontWeight = FontWeight.Bold)
                                    Text("$count SOLD", fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f), fontWeight = FontWeight.Black)
                                }
                                Spacer(Modifier.height(4.dp))
                                // The bar width is the fraction of the largest count. For example,
                                // with a top count of 8, an item with 2 sold fills 2/8 = 0.25 of
                                // the row.
                                Box(Modifier.fillMaxWidth(count.toFloat() / maxCount.toFloat()).height(10.dp).background(glassColors.accent.copy(alpha = 0.6f), RoundedCornerShape(4.dp)))
                            }
                        }
                    }
                }
            }
        }

        item {
            GlassPanel(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                blur = 20.dp,
                alpha = 0.15f
            ) {
                Column(Modifier.padding(20.dp)) {
                    Text("REVENUE BY CATEGORY", fontSize = 14.sp, color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(20.dp))
                    // There is no empty-state text in this panel. With no parsable lines, only the
                    // heading is drawn.
                    categoryTotals.forEach { (cat, total) ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(cat.uppercase(), style = MaterialTheme.typography.bodyLarge, color = Color.White, fontWeight = FontWeight.Bold)
                            // Amounts are shown in pounds with two decimals, using the UK locale
                            // so the decimal mark is always a point.
                            Text("£${String.format(Locale.UK, "%.2f", total)}", fontSize = 18.sp, color = Color.White, fontWeight = FontWeight.Black)
                        }
                        HorizontalDivider(color = Color.White.copy(alpha = 0.05f))
                    }
                }
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth().height(140.dp).padding(bottom = 16.dp), verticalAlignment = Alignment.Top) {
                // Each of the two panels takes weight 1f, so Cash and Card split the row width
                // equally.
                paymentTotals.forEach { (method, total) ->
                    GlassPanel(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        blur = 20.dp,
                        alpha = 0.2f
                    ) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(method.uppercase(), fontSize = 12.sp, color = if (method == "Cash") Color(0xFF00E676) else Color(0xFF007AFF), fontWeight = FontWeight.Black)
                            Spacer(Modifier.height(12.dp))
                            Text("£${String.format(Locale.UK, "%.2f", total)}", fontSize = 24.sp, color = Color.White, fontWeight = FontWeight.Black)
                        }
                    }
                }
            }
        }

        item {
            GlassPanel(
                modifier = Modifier.fillMaxWidth().height(280.dp),
                blur = 20.dp,
                alpha = 0.15f
            ) {
                Column(Modifier.padding(20.dp)) {
                    Text(if (selectedPeriod == "Today") "HOURLY SALES TREND" else "DAILY SALES TREND", fontSize = 14.sp, color = Color.White, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(20.dp))
                    if (trendData.isEmpty()) Box(Modifier.fillMaxSize(), Alignment.Center) { Text("No trend data available.", color = Color.White.copy(alpha = 0.4f)) }
                    else {
                        // The floor of 1 avoids dividing by zero. It also means small totals are
                        // scaled against 1: with a top total of 0.5, that bar fills half the
                        // height.
                        val maxVal = trendData.maxOf { it.second }.toFloat().coerceAtLeast(1f)
                        Canvas(Modifier.fillMaxSize().padding(start = 10.dp, bottom = 20.dp)) {
                            val w = size.width
                            val h = size.height
                            // The slot count is fixed at 24 hours or 31 days, whatever the month's
                            // real length. Shorter months therefore leave empty space at the
                            // right.
                            val barWidth = w / (if (selectedPeriod == "Today") 24 else 31)
                            val actualBarWidth = barWidth * 0.7f
                            trendData.forEach { (index, total) ->
                                val x = (if (selectedPeriod == "Today") index else index - 1).toFloat() * barWidth
                                // Canvas y grows downward. Starting the rectangle at h − barH
                                // makes each bar rise from the bottom edge.
                                val barH = (total.toFloat() / maxVal) * h
                                drawRect(glassColors.accent.copy(alpha = 0.7f), Offset(x, h - barH), Size(actualBarWidth, barH))
                            }
                        }
                    }
                }
            }
        }

        item { Spacer(Modifier.height(32.dp)) }
    }
}

/**
 * DatePickerDialog and Calendar both use zero-based months, so the month value passes straight
 * through in both directions without adjustment.
 */
private fun showDatePicker(context: Context, initial: Calendar, onDateSelected: (Calendar) -> Unit) {
    DatePickerDialog(context, { _, year, month, day ->
        val newDate = Calendar.getInstance()
        // The new Calendar starts from the current time, and set replaces only the date fields, so
        // the time of day stays at now. A fresh instance is handed back, which is what lets the
        // caller's state see a change.
        newDate.set(year, month, day)
        onDateSelected(newDate)
    }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)).show()
}
