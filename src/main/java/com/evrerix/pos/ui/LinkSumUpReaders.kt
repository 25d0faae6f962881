/*
 * Records the SumUp readers found for the two terminal slots, both in the view model and in shared
 * preferences. It then writes a one-line link summary to connectivityStatus. A null reader map
 * leaves that slot as it was.
 */
package com.evrerix.pos.ui

internal fun linkSumUpReaders(
    viewModel: POSViewModel,
    bestReader1: Map<*, *>?,
    bestReader2: Map<*, *>?,
    code: String?
) {
    if (bestReader1 != null) {
        // A map without an id clears the slot's reader id, which makes that slot count as not
        // linked below.
        viewModel.sumUpReaderId = bestReader1["id"]?.toString() ?: ""
        val device1 = bestReader1["device"] as? Map<*, *>
        // Serial lookup order is device.identifier, then device.serial_number, then the top-level
        // serial_number. It is empty if none exists.
        val serial1 = (device1?.get("identifier")?.toString() ?: device1?.get("serial_number")?.toString() ?: bestReader1["serial_number"]?.toString()) ?: ""
        // A serial that is already set is never overwritten by the looked-up one.
        if (serial1.isNotEmpty() && viewModel.sumUpTerminalSerial.isBlank()) viewModel.sumUpTerminalSerial = serial1
        // The reader id is saved even when it is empty.
        viewModel.sharedPrefs.edit().putString("sumup_reader_id", viewModel.sumUpReaderId).apply()
        // The serial is saved only when it is not empty, so an empty value never replaces a stored
        // one.
        if (viewModel.sumUpTerminalSerial.isNotEmpty()) viewModel.sharedPrefs.edit().putString("sumup_terminal_serial", viewModel.sumUpTerminalSerial).apply()
    }
    if (bestReader2 != null) {
        // Slot 2 follows the same rules and is stored under the _2 keys.
        viewModel.sumUpReaderId2 = bestReader2["id"]?.toString() ?: ""
        val device2 = bestReader2["device"] as? Map<*, *>
        val serial2 = (device2?.get("identifier")?.toString() ?: device2?.get("serial_number")?.toString() ?: bestReader2["serial_number"]?.toString()) ?: ""
        if (serial2.isNotEmpty() && viewModel.sumUpTerminalSerial2.isBlank()) viewModel.sumUpTerminalSerial2 = serial2
        viewModel.sharedPrefs.edit().putString("sumup_reader_id_2", viewModel.sumUpReaderId2).apply()
        if (viewModel.sumUpTerminalSerial2.isNotEmpty()) viewModel.sharedPrefs.edit().putString("sumup_terminal_serial_2", viewModel.sumUpTerminalSerial2).apply()
    }
    // The flags read view model state, so a reader linked earlier still counts when its best
    // reader is null.
    val found1 = viewModel.sumUpReaderId.isNotBlank()
    val found2 = viewModel.sumUpReaderId2.isNotBlank()
    // Example: reader 1 linked earlier and bestReader2 null gives "Success: Reader 1 Linked". With
    // neither slot linked, the merchant code is shown instead, and a null code prints as "null".
    viewModel.connectivityStatus = when {
        found1 && found2 -> "Success: Readers Linked (1 & 2)"
        found1 -> "Success: Reader 1 Linked"
        found2 -> "Success: Reader 2 Linked"
        else -> "Success: Merchant $code Found"
    }
}
