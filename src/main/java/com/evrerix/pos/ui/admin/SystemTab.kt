/*
 * Builds the system admin screen with report buttons, Z-report history, menu import, theme and
 * alert settings, PIN security, software update, diagnostics and factory reset. Local remember
 * state holds the hex and email drafts, the hex error flag, and whether history and the reset
 * confirmation are showing. The reset AlertDialog is composed before the main column whenever its
 * flag is true. The update section switches on viewModel.updateState, and report printing is
 * handed to the caller's callbacks.
 */
package com.evrerix.pos.ui.admin

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.DailyReport
import com.evrerix.pos.data.ZReport
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.UpdateState
import com.evrerix.pos.ui.launchImportPicker

@Composable
fun SystemTab(
    viewModel: POSViewModel,
    onPettyCashClick: () -> Unit,
    onShowLogs: () -> Unit,
    onPrintZReport: (ZReport) -> Unit,
    onPrintXReport: (DailyReport) -> Unit,
    onOpenDrawer: () -> Unit
) {
    val labels = ComposableSingletonsSystemTab
    val haptic = LocalHapticFeedback.current
    // hex starts empty rather than from the current accent, so the field holds only what the user
    // types.
    var hex by remember { mutableStateOf("") }
    var hexError by remember { mutableStateOf(false) }
    // The email draft copies managerEmail once, and the viewModel gets it only when Save is
    // tapped.
    var email by remember { mutableStateOf(viewModel.managerEmail) }
    var showHistory by remember { mutableStateOf(false) }
    var showResetConfirm by remember { mutableStateOf(false) }
    // The launcher is registered during composition. A cancelled pick returns a null uri, which is
    // ignored, so importCsv runs only for a chosen document.
    val menuPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let { viewModel.importCsv(it) } }

    if (showResetConfirm) {
        // The confirm button hides the dialog before calling factoryReset. Dismissing or
        // cancelling only hides it.
        AlertDialog(
            onDismissRequest = { showResetConfirm = false },
            title = labels.fullSystemResetTitle,
            text = labels.fullSystemResetWarning,
            confirmButton = {
                Button(onClick = { showResetConfirm = false; viewModel.factoryReset() }, colors = ButtonDefaults.buttonColors(containerColor = Color.Red, contentColor = Color.White), content = labels.deleteEverythingButtonLabel)
            },
            dismissButton = { TextButton(onClick = { showResetConfirm = false }, content = labels.cancelButtonLabel) },
            containerColor = Color(0xFF1C1C1E)
        )
    }

    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("SYSTEM", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AdminButton(onPettyCashClick, Modifier.weight(1f), Color(0xFFFF9500), labels.pettyCashButtonContent)
                // performZRead receives a callback, and the ZReport it hands back goes straight to
                // onPrintZReport.
                AdminButton({ viewModel.performZRead { onPrintZReport(it) } }, Modifier.weight(1f), Color.Red, labels.zReportButtonContent)
                // The X report prints the viewModel's current dailyReport as it stands, without
                // reloading it first.
                AdminButton({ onPrintXReport(viewModel.dailyReport) }, Modifier.weight(1f), Color(0xFF34C759), labels.xReportButtonContent)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Z-reports are loaded only when the history opens, so closing it triggers no
                // reload.
                AdminButton({ showHistory = !showHistory; if (showHistory) viewModel.loadZReports() }, Modifier.weight(1f), Color(0xFF007AFF), labels.historyButtonLabel)
                AdminButton(onShowLogs, Modifier.weight(1f), Color.White, labels.systemLogsButtonContent)
            }
            if (showHistory) {
                AdminSection("Z-REPORT HISTORY") {
                    if (viewModel.zReports.isEmpty()) Text("No Z-reports yet.", color = Color.White.copy(alpha = 0.4f))
                    // ReportsTabCardContent returns a lambda that is invoked at once with the
                    // Card's ColumnScope as its receiver.
                    viewModel.zReports.forEach { report ->
                        Card(
                            Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = Color.White.copy(0.08f)),
                            border = BorderStroke(1.dp, Color.White.copy(0.1f))
                        ) { ReportsTabCardContent(haptic, onPrintZReport, report)(this) }
                    }
                }
            }

            AdminSection("MENU") {
                // launchImportPicker opens the picker through menuPicker, so the chosen file ends
                // up in importCsv.
                AdminButton({ launchImportPicker(menuPicker) }, Modifier.fillMaxWidth(), Color(0xFF5856D6)) { Text("IMPORT MENU FILE", fontSize = 16.sp) }
            }

            AdminSection("APPEARANCE & ALERTS") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AdminTextField(hex, { hex = it; hexError = false }, labels.manualHexCodeLabel, Modifier.weight(1f))
                    // The error flag is the negation of setThemeAccentHex's result, so a rejected
                    // code shows the message below and an accepted one hides it. Any edit to the
                    // field also hides it.
                    AdminButton({ hexError = !viewModel.setThemeAccentHex(hex) }, Modifier.padding(start = 12.dp).width(120.dp), Color(0xFF007AFF), labels.saveButtonLabel)
                }
                if (hexError) Text("Invalid HEX code. Use #RRGGBB.", color = Color.Red, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AdminTextField(email, { email = it }, labels.managerAlertEmailLabel, Modifier.weight(1f))
                    // Nothing is sent to the viewModel until this button is tapped; typing alone
                    // changes only the draft.
                    AdminButton({ viewModel.updateManagerEmail(email) }, Modifier.padding(start = 12.dp).width(120.dp), Color(0xFF007AFF), labels.saveButtonLabel)
                }
            }

            AdminSection("SECURITY") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("PIN SECURITY", color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                    // The Switch reads isPinSecurityEnabled directly, so it shows the new position
                    // only after togglePinSecurity changes that value.
                    Switch(checked = viewModel.isPinSecurityEnabled, onCheckedChange = { viewModel.togglePinSecurity(it) })
                }
            }

            AdminSection("SOFTWARE UPDATE") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("INSTALLED: v${viewModel.appVersionName}", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    AdminButton(viewModel::checkForUpdates, Modifier.width(140.dp), Color(0xFF007AFF), labels.checkForUpdatesButtonLabel)
                }
                // Idle renders nothing. Each other state shows its own line, and UpdateAvailable
                // also adds the install button.
                when (val state = viewModel.updateState) {
                    UpdateState.Idle -> Unit
                    UpdateState.Checking -> Text("Checking for updates...", color = Color.White.copy(alpha = 0.7f))
                    UpdateState.UpToDate -> Text("System is up to date.", color = Color(0xFF34C759), fontWeight = FontWeight.Bold)
                    is UpdateState.UpdateAvailable -> {
                        Text("Version ${state.version} is available.", color = Color(0xFFFFCC00), fontWeight = FontWeight.Bold)
                        AdminButton(viewModel::downloadAndInstallUpdate, Modifier.fillMaxWidth(), Color(0xFF34C759)) { Text("DOWNLOAD & INSTALL", fontSize = 16.sp) }
                    }
                    is UpdateState.Downloading -> {
                        Text("Downloading... ${state.progress}%", color = Color.White)
                        // Progress is a percentage scaled to the indicator's 0 to 1 range, so 45
                        // becomes 0.45f. Passing it as a lambda defers the read until drawing.
                        LinearProgressIndicator(progress = { state.progress / 100f }, modifier = Modifier.fillMaxWidth())
                    }
                    is UpdateState.Error -> Text(state.message, color = Color.Red)
                }
            }

            AdminSection("DIAGNOSTICS") {
                // The colour follows isSystemHealthy rather than the score itself, so which score
                // counts as healthy is decided by the viewModel.
                Text("SYSTEM HEALTH: ${viewModel.systemHealthScore}%", color = if (viewModel.isSystemHealthy) Color(0xFF34C759) else Color.Red, fontWeight = FontWeight.Black)
                // Each pair is destructured into a label, shown uppercased and dimmed, and a
                // status string shown as is.
                listOf("Cloud Sync" to viewModel.cloudHealth, "Card Readers" to viewModel.readerHealth, "Receipt Printer" to viewModel.printerHealth).forEach { (label, status) ->
                    Row {
                        Text(label.uppercase(), color = Color.White.copy(alpha = 0.7f), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(status, color = Color.White, fontWeight = FontWeight.Black)
                    }
                }
            }

            // This button only opens the confirmation dialog; factoryReset runs only from that
            // dialog's confirm button.
            AdminButton({ showResetConfirm = true }, Modifier.fillMaxWidth(), Color.Red, labels.factoryResetButtonContent)
        }
    }
}
