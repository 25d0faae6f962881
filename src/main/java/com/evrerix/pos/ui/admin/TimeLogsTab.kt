/*
 * Shows the staff clock-in log, loading it from the view model once on entry and listing entries
 * newest first. The same sorted list is reversed to oldest first to pair each IN with the next OUT
 * per staff member, giving hours worked per person. The LazyColumn has a header item holding the
 * per-person totals, then one row per log, then bottom padding.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassPanel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TimeLogsTab(viewModel: POSViewModel) {
    // Keyed on Unit, so the load runs once each time the tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadTimeLogs() }
    // Re-sorted only when the timeLogs reference changes.
    val logs = remember(viewModel.timeLogs) { viewModel.timeLogs.sortedByDescending { it.timestamp } }
    // Each OUT closes the latest open IN of the same staff member; an IN still open adds nothing.
    val hours = remember(logs) {
        // Reversing gives oldest-first order, so within each staff group an IN comes before the
        // OUT that closes it; groupBy keeps names in the order they first appear.
        logs.reversed().groupBy { it.staffName }.mapValues { (_, staffLogs) ->
            var inAt = 0L
            // Durations are summed in milliseconds, then divided once to get hours, e.g. IN at
            // 1,000,000 and OUT at 8,200,000 give 7,200,000 ms, which is 2.0 h. Any type other
            // than "IN" counts as an OUT. A second IN before an OUT overwrites inAt, so the
            // earlier IN adds nothing.
            staffLogs.sumOf { log -> if (log.type == "IN") { inAt = log.timestamp; 0L } else if (inAt > 0) (log.timestamp - inAt).also { inAt = 0L } else 0L } / 3_600_000.0
        }
    }
    // Remembered so the formatter is built once; Locale.UK fixes English day and month names.
    val format = remember { SimpleDateFormat("EEE dd MMM yyyy  HH:mm", Locale.UK) }

    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Text("TIME LOGS", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(8.dp))
            // Totals are rounded to one decimal place, so 2.04 h shows as "2.0 HRS".
            hours.forEach { (name, h) ->
                Text("${name.uppercase()}: ${String.format(Locale.UK, "%.1f", h)} HRS", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            if (logs.isEmpty()) Text("No clock-ins recorded.", color = Color.White.copy(alpha = 0.4f))
            Spacer(Modifier.height(8.dp))
        }
        items(logs) { log ->
            GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f, cornerRadius = 12.dp) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(log.staffName.uppercase(), color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                    // Only "IN" is green; every other type is shown red.
                    Text(log.type, color = if (log.type == "IN") Color(0xFF34C759) else Color(0xFFFF3B30), fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(16.dp))
                    Text(format.format(Date(log.timestamp)), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                }
            }
        }
        item { Spacer(Modifier.height(48.dp)) }
    }
}
