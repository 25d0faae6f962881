/*
 * Holds a top-level composable that shows the rearrange-mode notice in bold black small-label text
 * with 12dp padding.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Declared once as a val, so every use refers to the same lambda instance.
 */
internal val rearrangeModeNotice: @Composable () -> Unit = {
  Text(
      text = "REARRANGE MODE ACTIVE: Go to the main screen to move categories.",
      modifier = Modifier.padding(12.dp),
      color = Color.Black,
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.labelSmall)
}
