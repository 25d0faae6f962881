/*
 * Shows the remaining stock as a whole number above the word LEFT, in centred white bold text.
 * CategoryCard wraps this in its rounded badge.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TotalStockLabel(
    private val totalStock: Double,
) {
    @Composable
    operator fun invoke() {
        // toInt() truncates toward zero, so 12.9 shows 12 and -0.5 shows 0. NaN shows 0, and
        // values beyond the Int range clamp to its limits.
        Text(
            text = "${totalStock.toInt()}\nLEFT",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
