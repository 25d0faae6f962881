/*
 * Builds the per-index item lambda for a lazy list of paired Bluetooth printers. Each entry is
 * cast to BluetoothConnection, so the list must hold only those, or the cast throws. Tapping the
 * row or its radio button gives the same long-press haptic and passes "Bluetooth" with the device
 * address to updatePrinterSettings.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.evrerix.pos.ui.POSViewModel

// One selectable row per paired Bluetooth printer; picking it stores the printer's address.
@Suppress("ktlint:standard:filename")
internal fun hardwareTabItemContent(
    items: List<Any?>,
    haptic: HapticFeedback,
    viewModel: POSViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as BluetoothConnection

    Row(modifier = Modifier.fillMaxWidth().clickable( onClick = {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.updatePrinterSettings("Bluetooth", item.device.address)
    }).padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Checked only when the view model's printerAddress equals this device's address; its
        // onClick repeats the row's action so a tap on the button also selects.
        RadioButton(
            selected = viewModel.printerAddress == item.device.address,
            onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.updatePrinterSettings("Bluetooth", item.device.address)
            })
        // A device named X at address Y shows as "X (Y)".
        Text("${item.device.name} (${item.device.address})")
    }
}
