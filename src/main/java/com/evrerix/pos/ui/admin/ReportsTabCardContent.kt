/*
 * Draws one Z report as a card row, with the date and a sterling breakdown on the left and a print
 * button on the right. The button's handler is a ReportsTabPrintClick built from the same three
 * constructor values.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.ZReport
import java.util.Locale

internal class ReportsTabCardContent(
    private val haptic: HapticFeedback,
    private val onPrintZReport: (ZReport) -> Unit,
    private val report: ZReport,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives this column all width the button leaves, so the button sits at the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = report.date, color = Color.White, fontWeight = FontWeight.Black)
                // Each amount uses two decimals under a fixed Locale.UK, so a total of 12.5 shows
                // as "Total: £12.50" with a point whatever the device locale.
                Text(
                    text =
                        "Total: £${"%.2f".format(
                            Locale.UK,
                            report.total
                        )} (Cash: £${"%.2f".format(
                            Locale.UK,
                            report.cash
                        )}, Card: £${"%.2f".format(Locale.UK, report.card)})",
                    color = Color.White.copy(alpha = 0.7f),
                )
            }
            IconButton(
                onClick = remember(haptic, onPrintZReport, report) {
                    ReportsTabPrintClick(haptic, onPrintZReport, report)
                }
            ) {
                reportsTabPrintIcon()
            }
        }
    }
}
