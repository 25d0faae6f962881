/*
 * Builds the admin screen for printers, the cash drawer, receipt branding, SumUp card readers,
 * connectivity and backup. It also defines the AdminSection, AdminButton and AdminTextField
 * helpers that the other admin tabs reuse. Activity-level work such as permission requests, file
 * picking, printing and showing logs goes through callbacks the caller passes in. Settings go to
 * POSViewModel, and a few drafts and results live in remember state local to this composition.
 */
package com.evrerix.pos.ui.admin

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.GlassPanel

/**
 * Each callback parameter is invoked from one or two buttons, so the caller decides what printing,
 * drawer opening or file picking actually does.
 */
@Composable
fun HardwareTab(
    viewModel: POSViewModel,
    onOpenDrawer: () -> Unit,
    onSelectFile: () -> Unit,
    onRequestPermissions: () -> Unit,
    onDetectUsbHardware: () -> Unit,
    onPrintReceipt: (Order) -> Unit,
    onShowLogcat: () -> Unit,
    onBackupSettings: () -> Unit,
    onImportSettings: () -> Unit
) {
    val labels = ComposableSingletonsHardwareTab
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // The paired-device list is read once, when the tab first enters composition. After that it
    // changes only when Refresh is tapped, because remember has no keys. It is typed as
    // List<Any?>, which is why items are cast further down.
    var btDevices by remember { mutableStateOf<List<Any?>>(viewModel.printerService.getPairedBluetoothDevices()) }
    // These branding drafts copy the viewModel values only on first composition. Typing changes
    // only the drafts, and the viewModel gets them when Save Branding is tapped.
    var name by remember { mutableStateOf(viewModel.businessName) }
    var header by remember { mutableStateOf(viewModel.businessHeader) }
    var footer by remember { mutableStateOf(viewModel.businessFooter) }
    // null means no export has run yet. After an export, the returned text stays on screen until
    // the next export replaces it.
    var exportResult by remember { mutableStateOf<String?>(null) }
    // FLAG_ACTIVITY_NEW_TASK lets the view intent start from a non-Activity context. runCatching
    // swallows failures such as there being no app to open the page. The trailing Unit makes the
    // lambda return Unit instead of a Result.
    val openWeb = { url: String -> runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }; Unit }

    // Providing white as LocalContentColor makes every icon and text below default to white unless
    // it sets its own colour.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("HARDWARE & CONNECTIVITY", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)

            AdminSection("RECEIPT PRINTER") {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    listOf("USB", "Bluetooth").forEach { type ->
                        GlassButton(
                            onClick = { viewModel.updatePrinterSettings(type, if (type == "USB") null else viewModel.printerAddress) },
                            modifier = Modifier.weight(1f).height(56.dp),
                            color = if (viewModel.printerConnectionType == type) Color(0xFF007AFF) else Color(0xFF3A3A3C)
                        ) { Text(type.uppercase(), fontSize = 16.sp) }
                    }
                }
                // The device list and its buttons appear only for Bluetooth. btDevices stays in
                // state while hidden, so switching back shows the last fetched list.
                if (viewModel.printerConnectionType == "Bluetooth") {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        AdminButton({ btDevices = viewModel.printerService.getPairedBluetoothDevices() }, Modifier.weight(1f), content = labels.refreshBluetoothDevicesButtonLabel)
                        // Requesting permissions does not refresh btDevices; the user must tap
                        // Refresh afterwards to see newly allowed devices.
                        AdminButton(onRequestPermissions, Modifier.width(140.dp), Color(0xFFFF9500), labels.grantButtonLabel)
                    }
                    if (btDevices.isEmpty()) Text("No paired Bluetooth printers found.", color = Color.White.copy(alpha = 0.5f))
                    // The max height bounds the LazyColumn, which is needed because a lazy list
                    // inside a vertically scrolling Column cannot measure with unbounded height.
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
                        // Items are index-based. The key lambda casts each element to
                        // BluetoothConnection and uses its device address. Lazy lists reject
                        // duplicate keys, so each entry's address must be distinct.
                        items(
                            btDevices.size,
                            key = HardwareTabItemKey({ (it as BluetoothConnection).device.address }, btDevices),
                            contentType = HardwareTabItemContentType(HardwareTabDefaultContentType, btDevices),
                            itemContent = hardwareTabItemContent(btDevices, haptic, viewModel)
                        )
                    }
                }
                // Both USB buttons call the same onDetectUsbHardware callback and differ only in
                // their content.
                AdminButton(onDetectUsbHardware, content = labels.detectUsbPrinterButtonContent)
                AdminButton(onDetectUsbHardware, content = labels.detectUsbCashDrawerButtonContent)
            }

            AdminSection("TEST & CASH DRAWER") {
                // The test receipt is a one-line Order: a single product with price 1.0 and
                // quantity 1, tagged with the current staff name. Printing it is left to
                // onPrintReceipt.
                AdminButton({ onPrintReceipt(Order(items = listOf(OrderItem(Product(id = "test", name = "Test Item", price = 1.0), 1)), staffName = viewModel.currentStaff)) }, content = labels.printTestReceiptButtonContent)
                // The open-drawer and kick-test buttons both call onOpenDrawer and differ only in
                // colour and content.
                AdminButton(onOpenDrawer, color = Color(0xFF34C759), content = labels.openCashDrawerButtonContent)
                AdminButton(onOpenDrawer, color = Color(0xFFFF9500), content = labels.testDrawerKickButtonContent)
            }

            AdminSection("RECEIPT BRANDING") {
                // Edits here update only the local drafts.
                AdminTextField(name, { name = it }, labels.businessNameLabel)
                AdminTextField(header, { header = it }, labels.headerLabel)
                AdminTextField(footer, { footer = it }, labels.footerMessageLabel)
                // The save sends the three current drafts together, so leaving the tab before
                // saving discards the edits.
                AdminButton({ viewModel.saveBranding(name, header, footer) }, color = Color(0xFF34C759), content = labels.saveBrandingButtonLabel)
                AdminButton(onSelectFile) { Text("SELECT LOGO IMAGE") }
                // The logo path line appears only once logoImagePath is non-null.
                viewModel.logoImagePath?.let { Text(it, color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp) }
            }

            AdminSection("SUMUP CARD READERS") {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both buttons open SumUp web pages in an outside app through openWeb, so a
                    // failure to launch does nothing visible.
                    AdminButton({ openWeb("https://me.sumup.com/developers") }, Modifier.weight(1f), Color(0xFF3A3A3C), labels.getApiKeysButtonLabel)
                    AdminButton({ openWeb("https://me.sumup.com/settings/card-readers") }, Modifier.weight(1f), Color(0xFF3A3A3C), labels.manageReadersButtonLabel)
                }
                // Unlike branding, the SumUp fields write straight to the viewModel on every
                // keystroke, and Save and Activate then acts on those values.
                AdminTextField(viewModel.sumUpApiKey, { viewModel.sumUpApiKey = it }, labels.apiAccessTokenLabel)
                AdminTextField(viewModel.sumUpAffiliateKey, { viewModel.sumUpAffiliateKey = it }, labels.affiliateKeyLabel)
                AdminTextField(viewModel.sumUpAppId, { viewModel.sumUpAppId = it }, labels.applicationIdLabel)
                AdminTextField(viewModel.sumUpMerchantCode, { viewModel.sumUpMerchantCode = it }, labels.merchantCodeLabel)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each reader gets a serial and an ID field, sharing the row equally through
                    // weight 1f each.
                    AdminTextField(viewModel.sumUpTerminalSerial, { viewModel.sumUpTerminalSerial = it }, labels.firstReaderSerialLabel, Modifier.weight(1f))
                    AdminTextField(viewModel.sumUpReaderId, { viewModel.sumUpReaderId = it }, labels.firstReaderIdLabel, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AdminTextField(viewModel.sumUpTerminalSerial2, { viewModel.sumUpTerminalSerial2 = it }, labels.secondReaderSerialLabel, Modifier.weight(1f))
                    AdminTextField(viewModel.sumUpReaderId2, { viewModel.sumUpReaderId2 = it }, labels.secondReaderIdLabel, Modifier.weight(1f))
                }
                AdminButton(viewModel::saveSumUpSettings, color = Color(0xFF34C759), content = labels.saveAndActivateButtonLabel)
                // The auto-fetch and link buttons both call fetchSumUpReaders.
                AdminButton(viewModel::fetchSumUpReaders, content = labels.autoFetchReadersButtonContent)
                AdminButton(viewModel::fetchSumUpReaders, color = Color(0xFF5856D6), content = labels.linkCardReadersButtonContent)
                AdminButton(viewModel::resetSumUpSettings, color = Color(0xFF3A3A3C), content = labels.resetSumUpSettingsButtonLabel)
            }

            AdminSection("CONNECTIVITY") {
                // isNotBlank hides the status line when it is empty or only whitespace.
                if (viewModel.connectivityStatus.isNotBlank()) Text(viewModel.connectivityStatus, color = Color.White, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AdminButton(viewModel::testSumUpConnection, Modifier.weight(1f), content = labels.runTestButtonLabel)
                    // The weights 1f and 2f split the row so the sync button gets about two thirds
                    // of the width left after the 12dp gap.
                    AdminButton(viewModel::fetchRemoteConfig, Modifier.weight(2f), Color(0xFF5856D6), labels.syncConfigButtonContent)
                }
            }

            AdminSection("DATA & BACKUP") {
                // Clicking runs the export inside the click handler and stores whatever text it
                // returns for display below.
                AdminButton({ exportResult = viewModel.exportAllToDownloads() }, color = Color(0xFF34C759), content = labels.exportAllButtonContent)
                exportResult?.let { Text(it, color = Color.White.copy(alpha = 0.7f)) }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AdminButton(onBackupSettings, Modifier.weight(1f), content = labels.manualBackupButtonContent)
                    AdminButton(onImportSettings, Modifier.weight(1f), content = labels.importConfigButtonContent)
                }
                AdminButton(onShowLogcat, color = Color(0xFF8E8E93), content = labels.viewLogcatButtonContent)
            }
        }
    }
}

/**
 * Puts a dimmed title above the given content inside a translucent GlassPanel. The ColumnScope
 * receiver lets the content use column modifiers and inherit the 12dp spacing.
 */
@Composable
internal fun AdminSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f) {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, fontSize = 14.sp, color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Black)
            content()
        }
    }
}

/**
 * The 60dp height is added to whatever modifier is passed. Passing a modifier replaces the default
 * fillMaxWidth, so a weighted or fixed-width button does not fill the row.
 */
@Composable
internal fun AdminButton(onClick: () -> Unit, modifier: Modifier = Modifier.fillMaxWidth(), color: Color = Color(0xFF007AFF), content: @Composable RowScope.() -> Unit) {
    GlassButton(onClick = onClick, modifier = modifier.height(60.dp), color = color, content = content)
}

/**
 * The field shows exactly the value it is given, so the text changes only if onValueChange leads
 * the caller to pass a new value back. singleLine keeps every entry on one line.
 */
@Composable
internal fun AdminTextField(value: String, onValueChange: (String) -> Unit, label: @Composable () -> Unit, modifier: Modifier = Modifier.fillMaxWidth()) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label,
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = Color.White,
            unfocusedBorderColor = Color.White.copy(alpha = 0.3f),
            focusedLabelColor = Color.White,
            unfocusedLabelColor = Color.White.copy(alpha = 0.6f)
        )
    )
}
