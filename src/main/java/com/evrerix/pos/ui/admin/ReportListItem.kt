/*
 * Renders one entry of a lazy list of Z reports as a full-width card with a translucent white fill
 * and border. The card's body comes from ReportsTabCardContent.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.ZReport

/**
 * Draws one Z report as a card; onPrintZReport is passed on unchanged to ReportsTabCardContent.
 */
@Composable
fun LazyItemScope.ReportListItem(
    items: List<ZReport>,
    index: Int,
    haptic: HapticFeedback,
    onPrintZReport: (ZReport) -> Unit
) {
    // index must be a valid position in items, or the lookup throws.
    val report = items[index]

        Card(
            Modifier.fillMaxWidth().padding(4.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(0.08f)),
            border = BorderStroke(1.dp, Color.White.copy(0.1f))
        ) {
            // ReportsTabCardContent returns something that takes the card's ColumnScope, and
            // calling it with this draws the report inside the card.
            ReportsTabCardContent(haptic, onPrintZReport, report)(this)
        }
}
