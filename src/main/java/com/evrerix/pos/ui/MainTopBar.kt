@file:JvmName("POSScreenTopBar")

package com.evrerix.pos.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// Top app bar column of POSScreen: a thin divider line drawn along the top edge of the bar,
// the bar's colours, and its title and action slots.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainTopBar(
    model: POSViewModel,
    drawerEnabled: Boolean,
    drawerForced: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    haptic: HapticFeedback,
    showClock: MutableState<Boolean>,
    showXRead: MutableState<Boolean>,
    showAdminMenu: MutableState<Boolean>,
    showReportDialog: MutableState<Boolean>,
    showDiagnostics: MutableState<Boolean>
) {
    // The Column holds only the bar, so it adds no spacing or alignment of its own. Anything added
    // after the TopAppBar would stack below it.
    Column {
        // The bar reads none of the five action states. They pass straight through to
        // topBarActions. The container is the theme accent at 8% opacity, so whatever lies
        // behind the bar stays mostly visible. The title is solid white and the action icons are
        // 90% white.
        TopAppBar(
            title = {
                POSScreenHeader(
                    drawerEnabled,
                    drawerForced,
                    scope,
                    drawerState,
                    model
                )
            },
            modifier = Modifier.drawBehind {
                // Divider line along the top edge of the bar
                drawLine(
                    color = Color.White.copy(alpha = 0.15f),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            },
            actions = {
                topBarActions(
                    model,
                    haptic,
                    showClock,
                    showXRead,
                    showAdminMenu,
                    showReportDialog,
                    showDiagnostics,
                    this
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = model.themeAccentColor.copy(alpha = 0.08f),
                titleContentColor = Color.White,
                actionIconContentColor = Color.White.copy(alpha = 0.9f)
            )
        )
    }
}
