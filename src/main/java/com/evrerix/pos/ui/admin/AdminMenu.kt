/*
 * Shows a full-screen admin dialog with a header bar, a sidebar of tabs filtered by the current
 * user's role, and a content panel that renders the selected tab. Tab choice, the stock counter
 * and the logcat flag are local Compose state, so they reset whenever the menu leaves composition.
 * Data and actions flow one way: tabs read the view model directly, and every side effect such as
 * printing, file picking, drawer opening or permission requests is handed back to the caller
 * through the lambdas passed in. Logcat viewing is a separate dialog toggled by a flag that both
 * the Hardware and System tabs can set.
 */
package com.evrerix.pos.ui.admin

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassPanel
import com.evrerix.pos.ui.components.GlossyBox
import com.evrerix.pos.ui.dialogs.LogcatDialog

/**
 * Entry point for the admin screen. The caller owns every external action through these callbacks,
 * and only the backup and import-settings callbacks have no-op defaults, so the rest must be
 * supplied. Each print callback receives a fully built report or order object from the tab that
 * triggers it.
 */
@Composable
fun AdminMenu(
    viewModel: POSViewModel,
    onDismiss: () -> Unit,
    onOpenDrawer: () -> Unit,
    onPettyCashClick: () -> Unit,
    onWastageClick: () -> Unit,
    onSelectFile: () -> Unit,
    onImportStock: () -> Unit,
    onPrintZReport: (com.evrerix.pos.data.ZReport) -> Unit,
    onPrintXReport: (com.evrerix.pos.data.DailyReport) -> Unit,
    onPrintReceipt: (com.evrerix.pos.data.Order) -> Unit,
    onRequestPermissions: () -> Unit,
    onDetectUsbHardware: () -> Unit,
    onBackupSettings: () -> Unit = {},
    onImportSettings: () -> Unit = {}
) {
    // The starting tab appears in every role's list below, so a freshly opened menu always shows a
    // tab that is available to the user.
    var selectedTab by remember { mutableStateOf("My Preferences") }
    // Reset to 0 on every sidebar click and passed into StockTab, so the Stock tab receives 0 each
    // time the user switches tabs.
    var stockVersion by remember { mutableIntStateOf(0) }
    // Set to true by the Hardware and System tabs through the lambdas given to them, and set back
    // to false only by the logcat dialog's own dismiss.
    var showLogcat by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    // The logcat dialog is composed outside the admin Dialog, so it can open or close without
    // rebuilding the admin content.
    if (showLogcat) {
        LogcatDialog(onDismiss = { showLogcat = false })
    }

    // With the platform default width turned off, the fillMaxSize modifiers inside can cover the
    // whole screen instead of the standard dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // A transparent Surface supplies Material content defaults, and the Box beneath it paints
        // the actual background.
        Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D12))) { // Dark background
                Column {
                    // Header
                    GlassPanel(
                        modifier = Modifier.fillMaxWidth().height(80.dp),
                        alpha = 0.4f,
                        cornerRadius = 0.dp
                    ) {
                        // The header row keeps its order left to right: back button, title block,
                        // flexible gap, portal button, version label, and a second close button.
                        Row(
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This is the only close path that gives haptic feedback before
                            // dismissing; the right-hand button calls onDismiss directly.
                            IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); onDismiss() }) {
                                Icon(
                                    Icons.AutoMirrored.Rounded.ArrowBack,
                                    "Close",
                                    tint = Color.White
                                )
                            }
                            Spacer(Modifier.width(24.dp))
                            Column {
                                Text("TERMINAL CONTROL", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                                Text("SYSTEM MANAGEMENT & LOGS", color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                            // Takes all leftover width, pushing the portal button, version label
                            // and second close button to the far right.
                            Spacer(Modifier.weight(1f))
                            // Opens the web portal in the browser
                            IconButton(onClick = {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/pos/"))
                                val app = viewModel.getApplication<android.app.Application>()
                                app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }) {
                                Icon(Icons.Rounded.Public, "Explore", tint = Color.White)
                            }
                            // Shows the version name exposed by the view model, prefixed with "v".
                            Text("v${viewModel.appVersionName}", color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 16.dp))
                            IconButton(onClick = onDismiss) {
                                Icon(
                                    Icons.AutoMirrored.Rounded.ArrowBack,
                                    "Close",
                                    tint = Color.White
                                )
                            }
                        }
                    }

                    // The sidebar and content panel split the width 1:3 by weight, after the 16dp
                    // spacer. For example, with 416dp inside the padding, the sidebar gets 100dp
                    // and the content gets 300dp.
                    Row(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                        // Navigation Sidebar
                        GlassPanel(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            alpha = 0.3f,
                            cornerRadius = 24.dp
                        ) {
                            // The sidebar scrolls so that the eleven admin tabs stay reachable on
                            // short screens.
                            Column(
                                modifier = Modifier.padding(12.dp).verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // This when is used as a value and has no else branch, so it must
                                // cover every UserRole. Adding a role will not compile until it
                                // gets a tab list here. Admins see eleven tabs, managers seven and
                                // workers five.
                                val tabs = when (viewModel.currentUserRole) {
                                    com.evrerix.pos.ui.UserRole.SUPER_ADMIN, com.evrerix.pos.ui.UserRole.ADMIN -> 
                                        listOf(
                                            "My Preferences",
                                            "Staff", 
                                            "Time Logs",
                                            "Work Sheet",
                                            "Insights",
                                            "Reports",
                                            "Refunds",
                                            "Stock",
                                            "Wastage",
                                            "System", 
                                            "Hardware"
                                        )
                                    com.evrerix.pos.ui.UserRole.MANAGER ->
                                        listOf(
                                            "My Preferences",
                                            "Work Sheet",
                                            "Insights",
                                            "Reports",
                                            "Refunds",
                                            "Stock",
                                            "Wastage"
                                        )
                                    com.evrerix.pos.ui.UserRole.WORKER ->
                                        listOf(
                                            "My Preferences",
                                            "Work Sheet",
                                            "Insights",
                                            "Reports",
                                            "Stock"
                                        )
                                }
                                
                                // Tab names act as both labels and keys. They must match the
                                // strings in the content when-block exactly, or a tab will render
                                // an empty panel.
                                tabs.forEach { tab ->
                                    val isSelected = selectedTab == tab
                                    // The else branch only applies to a name missing from this
                                    // table. Every name in the role lists above has a color here.
                                    var tabColor = when (tab) {
                                        "Staff" -> Color(0xFFFF9800) // Orange
                                        "Reports" -> Color(0xFF2196F3) // Blue
                                        "Hardware" -> Color(0xFF5AC8FA) // Light blue
                                        "System" -> Color(0xFF4CAF50) // Green
                                        "Stock" -> Color(0xFF34C759) // Green
                                        "Insights" -> Color(0xFF007AFF) // Blue
                                        "Refunds" -> Color(0xFFFF3B30) // Red
                                        "Wastage" -> Color(0xFFF44336) // Red
                                        "Work Sheet" -> Color(0xFF34C759) // Green
                                        "Time Logs" -> Color(0xFF00C7BE) // Mint
                                        "My Preferences" -> Color(0xFF9C27B0) // Purple
                                        else -> Color.White
                                    }
                                    
                                    // Unselected tabs are dimmed to 40% opacity. For example, when
                                    // Reports is selected its blue is drawn at full strength,
                                    // while Staff's orange drops to alpha 0.4.
                                    tabColor = if (isSelected) tabColor else tabColor.copy(alpha = 0.4f)

                                    // Switching tabs also resets stockVersion, so the Stock tab
                                    // never receives a value left over from an earlier visit.
                                    GlossyBox(
                                        onClick = { selectedTab = tab; stockVersion = 0 },
                                        color = tabColor,
                                        modifier = Modifier.fillMaxWidth().height(56.dp),
                                        cornerRadius = 12.dp
                                    ) {
                                        // Labels are upper-cased only for display; the stored key
                                        // keeps its original case for the comparisons above.
                                        Text(
                                            text = tab.uppercase(),
                                            color = if (isSelected) Color.White else Color.White.copy(alpha = 0.95f),
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Black
                                        )
                                    }
                                }
                            }
                        }
                        
                        // This spacer sits between the weighted panels and is excluded from the
                        // 1:3 split.
                        Spacer(Modifier.width(16.dp))

                        // Main Content Area
                        GlassPanel(
                            modifier = Modifier.weight(3f).fillMaxHeight(),
                            alpha = 0.4f,
                            cornerRadius = 24.dp
                        ) {
                            // The colors are recomputed from the view model's accent color and
                            // glow intensity, so theme changes reach every tab.
                            Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                                val colors = com.evrerix.pos.ui.components.rememberBubbleGlassColors(
                                    accentColor = viewModel.themeAccentColor,
                                    glowIntensity = viewModel.glowIntensity
                                )
                                
                                // Every tab composable rendered below can read these colors from
                                // LocalBubbleGlassColors without being passed them as parameters.
                                androidx.compose.runtime.CompositionLocalProvider(
                                    com.evrerix.pos.ui.components.LocalBubbleGlassColors provides colors
                                ) {
                                    // A selectedTab that matches none of these strings renders
                                    // nothing, because this when is a statement with no else. The
                                    // Stock tab's last argument switches the panel to Reports, and
                                    // both logcat lambdas only set showLogcat.
                                    when (selectedTab) {
                                        "Staff" -> StaffTab(viewModel)
                                        "My Preferences" -> UserPreferencesTab(viewModel)
                                        "Reports" -> ReportsTab(viewModel, onPrintZReport, onPrintXReport, onOpenDrawer)
                                        "Stock" -> StockTab(viewModel, onImportStock, stockVersion, { selectedTab = "Reports" })
                                        "Wastage" -> WastageTab(onWastageClick)
                                        "Insights" -> InsightsTab(viewModel.dailyTransactions, viewModel.monthlyTransactions)
                                        "Refunds" -> RefundsTab(viewModel)
                                        "Time Logs" -> TimeLogsTab(viewModel)
                                        "Work Sheet" -> WorkSheetTab(viewModel)
                                        "Hardware" -> HardwareTab(
                                            viewModel, onOpenDrawer, onSelectFile, onRequestPermissions, 
                                            onDetectUsbHardware, onPrintReceipt, { showLogcat = true },
                                            onBackupSettings, onImportSettings
                                        )
                                        "System" -> SystemTab(
                                            viewModel, onPettyCashClick, { showLogcat = true }, 
                                            onPrintZReport, onPrintXReport, onOpenDrawer
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
