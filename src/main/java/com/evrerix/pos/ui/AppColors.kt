/*
 * Fixed, fully opaque colours kept in one object, so every screen uses the same values.
 */
package com.evrerix.pos.ui

import androidx.compose.ui.graphics.Color

/**
 * Fixed colours of the report window and the staff-switch dialog.
 */
object AppColors {
    val voidRed = Color(0xFFFF3B30)
    val actionPurple = Color(0xFF5856D6)
    val cardTop = Color(0xFF2C2C2E)
}
