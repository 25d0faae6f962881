package com.evrerix.pos.ui

import androidx.compose.ui.graphics.Color

/**
 * Names must match exactly and are case-sensitive. Every unlisted category called with the default
 * index gets the first palette colour.
 */
fun getCategoryColor(categoryId: String, index: Int = 0): Color {
    return when (categoryId) {
        "Soft Drinks" -> Color(0xFF00C7BE) // Teal
        "Snacks" -> Color(0xFFFF9500)       // Amber/Orange
        "Draught" -> Color(0xFF007AFF)      // Blue
        "Bottles" -> Color(0xFF4CAF50)      // Green
        "Cans" -> Color(0xFF5AC8FA)         // Light Blue
        "Raffle" -> Color.Red
        "Shots" -> Color(0xFFFF3B30)        // Red
        "Wines" -> Color(0xFFFF2D55)        // Pink
        "Spirits" -> Color(0xFF5856D6)      // Purple
        "Misc" -> Color(0xFF8E8E93)         // Grey
        else -> {
            // Fallback for any extra categories: Cycle through a vibrant palette
            val palette = listOf(
                Color(0xFF007AFF), Color(0xFF34C759), Color(0xFFFF3B30),
                Color(0xFF5AC8FA), Color(0xFF4CD964), Color(0xFFFF2D55),
                Color(0xFF2196F3), Color(0xFF4CAF50), Color(0xFFF44336)
            )
            // Wraps past nine entries, e.g. index 10 gives 10 % 9 = 1, the second colour.
            palette[index % palette.size]
        }
    }
}
