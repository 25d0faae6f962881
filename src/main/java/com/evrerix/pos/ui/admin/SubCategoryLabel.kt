/*
 * Renders a sub-category name as bold white uppercase text for a tile. The BoxScope parameter is
 * accepted but never used.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class SubCategoryLabel(
    private val sub: String,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Only the displayed text is uppercased; the stored sub value keeps its original case.
        Text(
            sub.uppercase(),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black
        )
    }
}
