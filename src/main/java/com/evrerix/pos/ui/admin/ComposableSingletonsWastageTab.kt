/*
 * Provides a shared content lambda for the record-wastage button: a 32dp delete-sweep icon, a 12dp
 * gap, then a bold 20sp label.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * RowScope is the receiver, so this fits a row-shaped slot such as a button's content; the icon
 * passes a null content description and leaves the label to describe it.
 */
internal val recordWastageButtonContent: @Composable RowScope.() -> Unit = {
  Icon(Icons.Default.DeleteSweep, null, modifier = Modifier.size(32.dp))
  Spacer(Modifier.width(12.dp))
  Text("Record New Wastage", fontSize = 20.sp, fontWeight = FontWeight.Bold)
}
