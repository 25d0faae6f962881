/*
 * Pairs each dialog action with the view-model call it makes and with the closing of its dialog.
 * Dialog visibility lives in MutableState flags owned by the caller, and every close goes through
 * closeDialogAfter, which sets the flag to false after the action has run. The clock panel shows
 * the current state and offers both buttons. Settings backup import and export are built as blocks
 * launched on the IO dispatcher, and picker results that are null are ignored.
 */
package com.evrerix.pos.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.components.GlassButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
private fun ShiftControlText(text: String) {
    // All shift panel labels share the "SHIFT CONTROL:" prefix.
    Text(text = "SHIFT CONTROL: $text", color = Color.White, fontWeight = FontWeight.Black)
}

/**
 * The panel uses the isClockedIn value it is given rather than asking the view model. CLOCK IN is
 * active only while clocked out, and CLOCK OUT only while clocked in.
 */
@Composable
private fun ClockInOutPanel(
    isClockedIn: Boolean,
    viewModel: POSViewModel,
    showClockDialog: MutableState<Boolean>
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = if (isClockedIn) "You are currently CLOCKED IN." else "You are currently CLOCKED OUT.",
            modifier = Modifier.padding(bottom = 24.dp),
            color = Color.White.copy(alpha = 0.7f)
        )
        // Both buttons have weight 1f, so they share the row width equally on either side of the
        // 16dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each button makes its view-model call first and then closes the clock dialog.
            GlassButton(
                onClick = { clockInAndClose(viewModel, showClockDialog) },
                isActive = !isClockedIn,
                modifier = Modifier.weight(1f).height(100.dp),
                accentColor = Color(0xFF34C759), // Green
                content = { Text("CLOCK IN", fontWeight = FontWeight.Black, color = Color.White) }
            )
            GlassButton(
                onClick = { clockOutAndClose(viewModel, showClockDialog) },
                isActive = isClockedIn,
                modifier = Modifier.weight(1f).height(100.dp),
                accentColor = Color(0xFFFF3B30), // Red
                content = { Text("CLOCK OUT", fontWeight = FontWeight.Black, color = Color.White) }
            )
        }
    }
}

/**
 * The backup text is captured by the caller before launch. A null backup writes an empty file, and
 * a null stream writes nothing.
 */
private fun settingsBackupWriter(viewModel: POSViewModel, uri: Uri, backup: String?): suspend CoroutineScope.() -> Unit {
    // The returned lambda does nothing until it is launched, and the caller chooses the
    // dispatcher.
    return {
        viewModel.context.contentResolver.openOutputStream(uri)?.use { os ->
            os.write((backup ?: "").toByteArray())
        }
        Unit
    }
}

/**
 * The whole file is read into memory as UTF-8. A stream that cannot be opened passes an empty
 * string to applyImportedSettings.
 */
private fun settingsImportReader(viewModel: POSViewModel, uri: Uri): suspend CoroutineScope.() -> Unit {
    return {
        val json = viewModel.context.contentResolver.openInputStream(uri)?.use { input ->
            input.readBytes().toString(Charsets.UTF_8)
        } ?: ""
        viewModel.applyImportedSettings(json)
        Unit
    }
}

private fun loginWithPin(viewModel: POSViewModel, pin: String) { viewModel.login(pin) }
/**
 * The staff member is added before the login call in the same function.
 */
private fun addStaffAndLogin(viewModel: POSViewModel, name: String, pin: String, email: String?) {
    viewModel.addStaffDetail(name, pin, email, UserRole.ADMIN)
    // The new staff member is always an ADMIN. Login uses the email when one is given and not
    // blank, otherwise the PIN.
    viewModel.login(if (email.isNullOrBlank()) pin else email)
}

private fun reloadData(viewModel: POSViewModel) {
    viewModel.loadData()
}

/**
 * A null uri, which is what a cancelled document picker gives, launches nothing.
 */
private fun importSettingsBackup(scope: CoroutineScope, viewModel: POSViewModel, uri: Uri?) {
    uri?.let {
        // Content resolver reads block, so they run on the IO dispatcher.
        scope.launch(Dispatchers.IO, block = settingsImportReader(viewModel, it))
    }
}

private fun exportSettingsBackup(scope: CoroutineScope, viewModel: POSViewModel, uri: Uri?) {
    uri?.let {
        // settingsBackupJson is read here on the calling thread, and the write then runs on IO.
        scope.launch(Dispatchers.IO, block = settingsBackupWriter(viewModel, it, viewModel.settingsBackupJson))
    }
}

/**
 * The same null rule applies: without a picked file, no import starts.
 */
internal fun importStockFileIfPicked(viewModel: POSViewModel, uri: Uri?) {
    uri?.let { viewModel.importStockFile(it) }
}

private fun uploadReportFileIfPicked(viewModel: POSViewModel, uri: Uri?) { uri?.let { viewModel.uploadReportFile(it) } }

private fun addModifierToSelected(viewModel: POSViewModel, mod: String) {
    // Throws if no item is selected for modifiers.
    viewModel.addModifierToItem(viewModel.selectedItemForModifiers!!, mod)
}

/**
 * Passing null clears the modifier selection.
 */
private fun clearModifierSelection(viewModel: POSViewModel) { viewModel.selectItemForModifiers(null) }

/**
 * Only the second argument is changed. It is set to false, which closes that dialog.
 */
private fun closeDialogAfter(state: MutableState<Boolean>, dialog: MutableState<Boolean>) { dialog.value = false }
/**
 * Petty cash is recorded before the dialog closes. closeDialogAfter gets the same state twice
 * because it only writes its second argument.
 */
private fun recordPettyCashAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>, amount: Double, reason: String) { viewModel.performPettyCash(amount, reason); closeDialogAfter(dialog, dialog) }
private fun closePettyCashDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

/**
 * The wastage entry, with its quantity and reason, is logged before the dialog closes.
 */
private fun logWastageAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>, product: Product, quantity: Double, reason: String) { viewModel.logWastage(product, quantity, reason); closeDialogAfter(dialog, dialog) }
private fun closeWastageDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

/**
 * Cancel only closes the dialog and makes no view-model call.
 */
@Composable
private fun DismissButton(dialog: MutableState<Boolean>) {
    TextButton(onClick = { dismissDialog(dialog) }) { Text("Cancel") }
}

private fun closeClockDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

private fun dismissDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

/**
 * The view-model call runs first, and the dialog closes after it returns.
 */
private fun clockInAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>) { viewModel.clockIn(); closeClockDialog(dialog) }
private fun clockOutAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>) { viewModel.clockOut(); closeClockDialog(dialog) }

private fun closeMiscItemDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

/**
 * The misc item is added at the typed price before the dialog closes.
 */
private fun addCustomItemAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>, name: String, price: Double) { viewModel.addMiscItem(name, price); closeMiscItemDialog(dialog) }

/**
 * After this runs, addSelectedProductAndClear throws until a product is selected again.
 */
private fun clearSelectedProduct(selectedProduct: MutableState<Product?>) { selectedProduct.value = null }

private fun addSelectedProductAndClear(viewModel: POSViewModel, selectedProduct: MutableState<Product?>, isHappyHour: Boolean) {
    // Throws if nothing is selected. The selection is cleared after adding, so a second call
    // before a new selection also throws.
    viewModel.addProductToOrder(selectedProduct.value!!, isHappyHour)
    selectedProduct.value = null
}

private fun closeCheckoutDialog(dialog: MutableState<Boolean>) { closeDialogAfter(dialog, dialog) }

private fun recordCashPaymentAndClose(viewModel: POSViewModel, onClose: () -> Unit, dialog: MutableState<Boolean>) {
    // The payment is recorded first, then the dialog closes, and onClose runs last.
    viewModel.recordPayment("Cash"); closeDialogAfter(dialog, dialog); onClose()
}

/**
 * The dialog closes as soon as the payment is started, without waiting for its outcome.
 */
private fun initiateCloudPaymentAndClose(viewModel: POSViewModel, dialog: MutableState<Boolean>, terminalIndex: Int) {
    // The amount is the order total read at the moment of the call.
    viewModel.initiateCloudPayment(viewModel.currentOrder.total, terminalIndex)
    closeDialogAfter(dialog, dialog)
}

/**
 * The fallback name is 1-based, so index 0 with no tab name gives "Table 1".
 */
internal fun tabPair(index: Int, order: Order): Pair<Int, String> = index to (order.tabName ?: "Table ${index + 1}")
