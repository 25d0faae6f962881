/*
 * Fills the navigation drawer and lays out the main screen frame. DrawerSheetContent stacks an
 * optional staff switcher above the category sidebar. Picking a staff member or a category updates
 * the model first, then closes the shared DrawerState through the scope it is given. MainScaffold
 * draws the top bar, the order button and the body over a gradient. It hands the same dialog flags
 * to MainTopBar, OrderFab and MainScaffoldContent, which open and close the dialogs by writing
 * those flags.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.components.CategorySidebar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the navigation drawer sheet: staff switching (drawer layouts) and the category list.
@Composable
internal fun DrawerSheetContent(
    drawerEnabled: Boolean,
    drawerForced: Boolean,
    model: POSViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // The Column fills the sheet. The staff block, when present, sits above the category header,
    // so the sidebar gets only the height left below it. Tapping a staff entry calls switchStaff
    // before the drawer starts closing.
    Column(modifier = Modifier.fillMaxSize()) {
        // Staff switching is offered only when the layout uses the drawer (enabled or forced);
        // otherwise just the categories are listed.
        if (drawerEnabled || drawerForced) {
            Text(
                "SWITCH STAFF",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            // Super admins and the built-in admin accounts are only listed when their button is enabled
            val visibleStaff = model.allStaff.filter { staff ->
                when (staff.role) {
                    // Example with both admin buttons off: from a super admin, an admin named
                    // "Admin", another admin and a staff member of some other role, only the last
                    // two are listed, and the other admin comes first. With showSuperAdminButton
                    // on, the super admin would head the list.
                    UserRole.SUPER_ADMIN -> model.showSuperAdminButton
                    // Only admin accounts named exactly "Admin" or the second name here are hidden
                    // behind showAdminButton; every other admin is always listed.
                    UserRole.ADMIN ->
                        if (staff.name != "Admin" && staff.name != "Jordan") true
                        else model.showAdminButton
                    else -> true
                }
            }.sortedWith(
                compareByDescending<Staff> { it.role == UserRole.SUPER_ADMIN }
                    .thenByDescending { it.role == UserRole.ADMIN }
                    .thenBy { it.name }
            )
            // The list is capped at 200dp and scrolls past that, so a long staff list cannot push
            // the category list off screen. The staff are ordered super admins first, then admins,
            // then everyone else, each group by name; descending on a Boolean puts true first.
            LazyColumn(
                modifier = Modifier
                    .heightIn(max = 200.dp)
                    .padding(horizontal = 8.dp)
            ) {
                // An item shows as selected when it equals currentStaff, so the highlight follows
                // equals() on Staff.
                items(visibleStaff) { staff ->
                    NavigationDrawerItem(
                        label = { Text(staff.name) },
                        selected = model.currentStaff == staff.name,
                        onClick = {
                            model.switchStaff(staff)
                            scope.launch { drawerState.close() }
                        }
                    )
                }
            }
            // The divider belongs to the staff block, so it disappears together with it.
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        }
        // The category header and sidebar are shown in every layout, whatever the drawer flags
        // are.
        Text(
            "CATEGORIES",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
        // weight(1f) gives the sidebar all height left in the Column after the headers and the
        // staff section.
        CategorySidebar(
            model.filteredCategories,
            model.selectedCategory,
            { cat ->
                model.selectCategory(cat)
                // close() suspends, so it runs in the scope; the category is already selected
                // before the drawer animates shut.
                scope.launch { drawerState.close() }
            },
            model.isRearrangeMode,
            { from, to -> model.moveCategory(from, to) },
            Modifier.weight(1f)
        )
    }
}

// Main screen scaffold drawn over a dark vertical gradient.
@Composable
internal fun MainScaffold(
    model: POSViewModel,
    drawerEnabled: Boolean,
    drawerForced: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    haptics: HapticFeedback,
    showClock: MutableState<Boolean>,
    showXRead: MutableState<Boolean>,
    showAdminMenu: MutableState<Boolean>,
    showReportDialog: MutableState<Boolean>,
    showDiagnostics: MutableState<Boolean>,
    showOrderSheet: MutableState<Boolean>,
    showAddTab: MutableState<Boolean>,
    onPrintRequest: (Boolean) -> Unit,
    showCheckout: MutableState<Boolean>,
    doubleUpProduct: MutableState<Product?>
) {
    // remember keeps one brush across recompositions instead of rebuilding it on every frame.
    val backgroundBrush = remember {
        // The gradient runs from top to bottom and ends on the same colour as the activity's
        // Surface, so the bottom edge blends into the surface behind it.
        Brush.verticalGradient(
            listOf(
                Color(0xFF1C202B),
                Color(0xFF151821),
                Color(0xFF0F1118)
            )
        )
    }

    // A transparent container lets the gradient on the modifier show behind the scaffold content.
    Scaffold(
        modifier = Modifier.background(backgroundBrush),
        topBar = {
            MainTopBar(
                model,
                drawerEnabled,
                drawerForced,
                scope,
                drawerState,
                haptics,
                showClock,
                showXRead,
                showAdminMenu,
                showReportDialog,
                showDiagnostics
            )
        },
        floatingActionButton = {
            OrderFab(drawerEnabled, showOrderSheet, model)
        },
        containerColor = Color.Transparent
    ) { padding ->
        MainScaffoldContent(
            drawerEnabled,
            model,
            showAddTab,
            showOrderSheet,
            onPrintRequest,
            showCheckout,
            drawerForced,
            doubleUpProduct,
            padding
        )
    }
}
