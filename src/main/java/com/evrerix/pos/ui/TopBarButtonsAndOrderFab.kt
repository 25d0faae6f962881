/*
 * Provides the small click handlers and icon composables used by the top bar, plus the floating
 * button that opens the order sheet. The handlers either flip a caller-owned Boolean MutableState
 * to true or forward the call to POSViewModel. Closing whatever a flag controls is left to the
 * caller, since nothing here sets a flag back to false. The composables read viewModel state
 * during composition, so their icons, tints and badge follow that state on each recomposition.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp

/**
 * Sets the flag before the long-press vibration, so the flag change and the haptic come from the
 * same tap. Setting an already-true flag changes nothing.
 */
fun showWithLongPressHaptic(feedback: HapticFeedback, state: MutableState<Boolean>) {
    state.value = true
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
}

// Clock icon is green while clocked in, white otherwise.
@Composable
fun ClockIcon(isClockedIn: Boolean) {
    // The description names the action a tap would take, not the current state.
    Icon(
        Icons.Default.Schedule,
        if (isClockedIn) "Clock Out" else "Clock In",
        tint = if (isClockedIn) Color(0xFF34C759) else Color.White
    )
}

/**
 * Same as showWithLongPressHaptic without the vibration.
 */
fun showDialog(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Icon and tint both come from isFirebaseConnected, so they always change together. A connected
 * state shows CloudDone in the first colour, and a disconnected one shows CloudOff in the second.
 */
@Composable
fun SyncStatusIcon(model: POSViewModel) {
    val vector: ImageVector = if (model.isFirebaseConnected) Icons.Default.CloudDone else Icons.Default.CloudOff
    // Color(Long) takes a packed ARGB value, so the leading FF makes both tints fully opaque.
    val tint = Color(if (model.isFirebaseConnected) 0xFF34C759 else 0xFFFF3B30)
    Icon(vector, "Sync Status", Modifier.size(24.dp), tint)
}

fun togglePrintingClick(model: POSViewModel) {
    // Passes the negation of the current flag, so each click flips the stored printing setting.
    model.togglePrinting(!model.isPrintingEnabled)
}

fun onPrintingChanged(model: POSViewModel, enabled: Boolean) {
    // Unlike the click handler, the caller supplies the new value, so repeated calls with the same
    // value leave the setting unchanged.
    model.togglePrinting(enabled)
}

// Reloads the daily report before opening the dialog that shows it.
fun loadReportAndShow(model: POSViewModel, state: MutableState<Boolean>) {
    model.loadDailyReport()
    state.value = true
}

/**
 * Only forwards to loadData and opens no dialog, unlike loadReportAndShow.
 */
fun refreshData(model: POSViewModel) {
    model.loadData()
}

/**
 * When drawerEnabled is false this emits nothing at all.
 */
@Composable
fun OrderFab(
    drawerEnabled: Boolean,
    showOrderSheet: MutableState<Boolean>,
    model: POSViewModel
) {
    // Only the drawer layout, which has no order panel, gets the button that opens the order sheet.
    if (drawerEnabled) {
        // The click only sets the flag to true; the order sheet that reads it must clear it
        // itself.
        FloatingActionButton(
            onClick = { showOrderSheet.value = true },
            containerColor = MaterialTheme.colorScheme.primary
        ) {
            // When the order has no items, the badge lambda emits nothing and only the plus icon
            // shows.
            BadgedBox(
                badge = {
                    // Badge shows the total quantity of items in the current order.
                    if (model.currentOrder.items.isNotEmpty()) {
                        // Sums quantities rather than counting lines: two lines with quantities 3
                        // and 1 show 4, not 2.
                        Badge { Text("${model.currentOrder.items.sumOf { it.quantity }}") }
                    }
                }
            ) { Icon(Icons.Default.Add, "New Order") }
        }
    }
}
