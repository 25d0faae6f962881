package com.evrerix.pos.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.evrerix.pos.data.Product
import kotlinx.coroutines.CoroutineScope

/**
 * The main layout inside the navigation drawer. drawerEnabled is the compact layout (categories in
 * the drawer, the order in a bottom sheet opened by the order button); drawerForced keeps the
 * order panel but moves the categories into the drawer. The top bar's buttons open the clock,
 * live total, admin menu, report window and diagnostics.
 */
@Composable
fun POSMainContent(
    model: POSViewModel,
    drawerEnabled: Boolean,
    drawerForced: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    feedback: HapticFeedback,
    showClock: MutableState<Boolean>,
    showDiagnostics: MutableState<Boolean>,
    showXRead: MutableState<Boolean>,
    showReportDialog: MutableState<Boolean>,
    showAdminMenu: MutableState<Boolean>,
    showOrderSheet: MutableState<Boolean>,
    showAddTab: MutableState<Boolean>,
    onPrintRequest: (Boolean) -> Unit,
    showCheckout: MutableState<Boolean>,
    doubleUpProduct: MutableState<Product?>
) {
    MainScaffold(
        model, drawerEnabled, drawerForced, scope, drawerState, feedback,
        showClock, showXRead, showAdminMenu, showReportDialog, showDiagnostics,
        showOrderSheet, showAddTab, onPrintRequest, showCheckout, doubleUpProduct
    )
}

// The top bar's live-total button.
@Composable
fun liveTotalIcon(model: POSViewModel) = ComposableSingletonsPOSScreenKt.liveTotalIconContent()

/**
 * A staff card in the header asks to switch to that staff member, then refreshes the shift state.
 */
fun selectStaff(onCurrentStaffChange: (String) -> Unit, name: String, onShiftChange: () -> Unit) {
    onCurrentStaffChange(name)
    onShiftChange()
}
