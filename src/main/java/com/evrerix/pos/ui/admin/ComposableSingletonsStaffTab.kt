package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds fixed UI pieces that read no outside state, so each is built once and reused on every
 * recomposition rather than recreated.
 */
object `ComposableSingletons$StaffTabKt` {
  /**
   * No content description here because the "Add Staff" text beside the icon already labels the
   * row for screen readers.
   */
  internal val `lambda$801881316`: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null, tint = Color.White); Spacer(Modifier.width(8.dp)); Text("Add Staff", color = Color.White) }
  /**
   * This icon stands alone, so its description is the only label screen readers announce.
   */
  internal val `lambda$-1803647669`: @Composable () -> Unit = { Icon(Icons.Default.LockReset, "Reset PIN", tint = MaterialTheme.colorScheme.primary) }
  internal val `lambda$-1608666700`: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete", tint = Color.Red) }
  internal val `lambda$-857321277`: @Composable () -> Unit = { Text("Add New Staff Member") }
  internal val `lambda$403523922`: @Composable () -> Unit = { Text("Full Name") }
  internal val `lambda$-1689089989`: @Composable () -> Unit = { Text("Login PIN (4-6 digits)") }
  internal val `lambda$396050007`: @Composable RowScope.() -> Unit = { Text("Add Staff") }
  internal val `lambda$-619316312`: @Composable RowScope.() -> Unit = { Text("Cancel") }
  internal val `lambda$2053845391`: @Composable () -> Unit = { Text("New PIN") }
  internal val `lambda$255234334`: @Composable RowScope.() -> Unit = { Text("Update PIN") }
  internal val `lambda$-2050470481`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
