/*
 * Builds one drawer row per staff member for a lazy list, coloured by role and selected when the
 * name matches the view model's current staff. Clicking runs StaffClick, which switches staff and
 * then closes the drawer through the shared coroutine scope.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Staff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
private class StaffDrawerItem(private val items: List<Staff>, private val viewModel: POSViewModel, private val coroutineScope: CoroutineScope, private val drawerState: DrawerState) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val staff = items[index]
        // Selection compares names, so two staff with the same name would both show as selected.
        val isSelected = viewModel.currentStaff == staff.name
        // Super admins and admins share one red; managers get blue and workers green.
        val roleColor = when (staff.role) { UserRole.SUPER_ADMIN, UserRole.ADMIN -> Color(0xFFFF3B30); UserRole.MANAGER -> Color(0xFF007AFF); UserRole.WORKER -> Color(0xFF4CAF50) }
        // The click handler is remembered per view model, staff, scope and drawer so recomposition
        // reuses it; the role colour fades to 20% behind selected rows and 70% for unselected
        // text.
        NavigationDrawerItem(label = { StaffNavigationLabel(staff = staff) }, selected = isSelected, onClick = remember(viewModel, staff, coroutineScope, drawerState) { StaffClick(viewModel = viewModel, staff = staff, coroutineScope = coroutineScope, drawerState = drawerState) }, modifier = Modifier.padding(vertical = 2.dp), colors = NavigationDrawerItemDefaults.colors(selectedContainerColor = roleColor.copy(alpha = 0.2f), unselectedContainerColor = Color.Transparent, selectedTextColor = roleColor, unselectedTextColor = roleColor.copy(alpha = 0.7f)))
    }
}

// Picking a staff member in the drawer asks for the switch and closes the drawer.
private class StaffClick(private val viewModel: POSViewModel, private val staff: Staff, private val coroutineScope: CoroutineScope, private val drawerState: DrawerState) : () -> Unit {
    override fun invoke() {
        viewModel.switchStaff(staff)
        // Closing the drawer is a suspend call, so it runs in a launched coroutine after the
        // switch has been requested.
        coroutineScope.launch { drawerState.close() }
    }
}

@Composable
private fun StaffNavigationLabel(staff: Staff) = Text(staff.name.uppercase(), fontWeight = FontWeight.Black)
