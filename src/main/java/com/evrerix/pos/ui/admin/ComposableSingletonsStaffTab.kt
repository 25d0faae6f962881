/*
 * Keeps the fixed icons and text labels used by the staff tab as stored composable lambdas. These
 * cover the add-staff button, the delete and PIN-reset icons, and the wording of the add-staff and
 * reset-PIN dialogs. Lambdas with a RowScope receiver fit button content slots, and the plain ones
 * fit title, label and icon slots.
 */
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
object ComposableSingletonsStaffTab {
  /**
   * No content description here because the "Add Staff" text beside the icon already labels the
   * row for screen readers.
   */
  internal val addStaffButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null, tint = Color.White); Spacer(Modifier.width(8.dp)); Text("Add Staff", color = Color.White) }
  /**
   * This icon stands alone, so its description is the only label screen readers announce.
   */
  internal val resetPinIcon: @Composable () -> Unit = { Icon(Icons.Default.LockReset, "Reset PIN", tint = MaterialTheme.colorScheme.primary) }
  /**
   * The delete icon's tint is fixed at Color.Red, whereas resetPinIcon reads its tint from the
   * current MaterialTheme.
   */
  internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete", tint = Color.Red) }
  internal val addStaffDialogTitle: @Composable () -> Unit = { Text("Add New Staff Member") }
  internal val fullNameLabel: @Composable () -> Unit = { Text("Full Name") }
  /**
   * The label only states the 4-6 digit range and enforces nothing; any length check belongs to
   * whoever reads the field.
   */
  internal val loginPinLabel: @Composable () -> Unit = { Text("Login PIN (4-6 digits)") }
  /**
   * The RowScope receiver matches the content slot of Material buttons, so this can be passed
   * directly as a button's content.
   */
  internal val addStaffConfirmLabel: @Composable RowScope.() -> Unit = { Text("Add Staff") }
  internal val addStaffCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
  internal val newPinLabel: @Composable () -> Unit = { Text("New PIN") }
  internal val updatePinConfirmLabel: @Composable RowScope.() -> Unit = { Text("Update PIN") }
  /**
   * This has the same text as addStaffCancelLabel but is a separate value, so each dialog's cancel
   * label can change on its own.
   */
  internal val resetPinCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
