/*
 * Drives a receipt printer and a cash drawer for the POS, choosing hardware from settings in the
 * "pos_prefs" shared preferences. getPrinterConnection picks a Bluetooth or USB printer
 * connection, and every print method and the printer fallback of openCashDrawer go through it,
 * each connecting, writing and then disconnecting. Opening the drawer first tries a standalone USB
 * module found by findStandaloneTrigger and driven with raw bulk transfers, then falls back to
 * sending kickDrawer's command sequence through the printer. Print methods build markup text for
 * EscPosPrinter, and the Z and X reports kick the drawer on the same connection before printing.
 * The drawer and print methods report their outcome as a status string, catching exceptions from
 * the hardware calls.
 */
package com.evrerix.pos.hardware

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.DeviceConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.connection.usb.UsbConnection
import com.evrerix.pos.data.DailyReport
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.ZReport
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds only the context and the preferences taken from it; every call looks hardware up again, so
 * no connection or device is cached between calls.
 */
class PrinterService(private val context: Context) {
    /**
     * Keys read here are printer_connection_type, printer_address, business_name, business_header
     * and business_footer; this class only reads them and never writes.
     */
    private val sharedPrefs = context.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE)

    /**
     * Returns a DeviceConnection that callers then connect() themselves, or null when no matching
     * printer is found or an exception occurs, which is logged. Only a stored type of exactly
     * "Bluetooth" takes the Bluetooth branch; any other value, or none, falls through to USB.
     */
    fun getPrinterConnection(): DeviceConnection? {
        val type = sharedPrefs.getString("printer_connection_type", "USB")
        val address = sharedPrefs.getString("printer_address", null)

        try {
            if (type == "Bluetooth") {
                val printers = BluetoothPrintersConnections()
                val list = printers.list
                // With a saved address only that device is returned; if it is no longer listed the
                // result is null rather than some other printer.
                return if (address != null) {
                    list?.find { it.device.address == address }
                } else {
                    // Without a saved address the first listed device is used, so the choice
                    // depends on the order the library returns.
                    list?.firstOrNull()
                }
            } else {
                // USB: use the first printer-class device we have permission for
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                val deviceList = usbManager.deviceList.values

                // An empty device list ends the search early with a warning; otherwise devices are
                // scanned in the map's order.
                if (deviceList.isEmpty()) {
                    Log.w("PrinterService", "No USB devices detected (Check Hub/Cable)")
                    return null
                }
                
                // A device counts as a printer if any one of its interfaces has the printer class.
                // Printers without USB permission are skipped, not requested, so a printer that
                // was never granted permission leads to null here.
                for (device in deviceList) {
                    val isPrinter = (0 until device.interfaceCount).any { 
                        device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER 
                    }
                    
                    if (isPrinter) {
                        if (usbManager.hasPermission(device)) {
                            Log.i("PrinterService", "Selected USB Printer: ${device.productName ?: "Printer"}")
                            return UsbConnection(usbManager, device)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("PrinterService", "getPrinterConnection Error", e)
        }
        // Reached when no permitted USB printer was found, or after a caught exception.
        return null
    }

    /**
     * Returns a copy of the library's list, or an empty list when that list is null or the lookup
     * throws, so callers never get null.
     */
    fun getPairedBluetoothDevices(): List<BluetoothConnection> {
        return try {
            val printers = BluetoothPrintersConnections()
            printers.list?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Dedicated finder for modules that don't look like printers
    private fun findStandaloneTrigger(): UsbDevice? {
        // Devices are checked in deviceList order and the first that passes every test wins: not a
        // hub, a CDC-data or vendor-specific interface with an OUT endpoint, USB permission
        // granted, and no printer-class interface. Example: a printer that also exposes a vendor
        // interface fails the last test and is left to the printer fallback.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        for (device in usbManager.deviceList.values) {
            // Skip hubs
            if (device.deviceClass == UsbConstants.USB_CLASS_HUB) continue
            
            // The module has to accept data on an OUT endpoint of a serial or vendor interface, so a
            // scanner, keyboard or storage device is not taken for the drawer
            val hasOutEndpoint = (0 until device.interfaceCount).any { 
                val usbInterface = device.getInterface(it)
                usbInterface.interfaceClass in listOf(UsbConstants.USB_CLASS_CDC_DATA, UsbConstants.USB_CLASS_VENDOR_SPEC) && (0 until usbInterface.endpointCount).any { epIdx ->
                    usbInterface.getEndpoint(epIdx).direction == UsbConstants.USB_DIR_OUT
                }
            }
            if (!hasOutEndpoint) continue
            
            if (usbManager.hasPermission(device)) {
                // Return any permitted device that isn't a printer
                val isOfficialPrinter = (0 until device.interfaceCount).any { 
                    device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER 
                }
                if (!isOfficialPrinter) return device
            }
        }
        return null
    }

    /**
     * Both success messages contain "Sent", which printReceiptAndOpenDrawer checks. An error from
     * the direct USB attempt is reported only if neither printer attempt records a later one.
     */
    fun openCashDrawer(): String {
        var lastError = ""

        // TRY 1: Direct USB Kick for standalone drawer modules
        try {
            val trigger = findStandaloneTrigger()
            // A found module whose kick returns false falls through to the printer path without
            // recording any error.
            if (trigger != null) {
                if (kickStandaloneDrawer(trigger)) {
                    return "Drawer Signal Sent (Direct USB)"
                }
            }
        } catch (e: Exception) {
            lastError = "Direct USB Error: ${e.localizedMessage}"
        }

        // TRY 2: Integrated Printer Kick (Fallback)
        for (attempt in 1..2) {
            var connection: DeviceConnection? = null
            try {
                connection = getPrinterConnection()
                if (connection != null) {
                    connection.connect()
                    if (!kickDrawer(connection)) throw java.io.IOException("Drawer kick failed")
                    // Keeps the connection open a further 600 ms after kickDrawer's own pause, so
                    // disconnect comes at least 1.2 s after the bytes are sent.
                    Thread.sleep(600)
                    connection.disconnect()
                    return "Drawer Signal Sent (Printer)"
                }
            } catch (e: Exception) {
                lastError = e.localizedMessage ?: "Unknown Printer Error"
                if (connection != null) {
                    try { connection.disconnect() } catch (e2: Exception) {}
                }
            }
        }
        
        // With no error at all, e.g. no trigger module and a null connection on both attempts, the
        // hardware is reported as missing.
        return if (lastError.isEmpty()) "No drawer hardware detected" else "Error: $lastError"
    }

    // Tries to "kick" a standalone drawer module at the USB level
    private fun kickStandaloneDrawer(device: UsbDevice): Boolean {
        // Opens the device directly, bypassing DeviceConnection; a null from openDevice returns
        // false at once. Otherwise it returns true unless a claim or transfer throws, and finally
        // closes the connection in every case.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val connection = usbManager.openDevice(device) ?: return false
        
        try {
            Log.i("PrinterService", "Bypassing library - Using Direct USB Kick for Standalone Module")
            // Send the kick signals to every OUT endpoint
            for (i in 0 until device.interfaceCount) {
                val iface = device.getInterface(i)
                // Passing true as the force flag lets Android detach a kernel driver holding the
                // interface so the bulk transfers can reach it.
                connection.claimInterface(iface, true)
                
                for (j in 0 until iface.endpointCount) {
                    val ep = iface.getEndpoint(j)
                    if (ep.direction == UsbConstants.USB_DIR_OUT) {
                        val signals = listOf<ByteArray>()
                        signals.forEachIndexed { idx, sig ->
                            connection.bulkTransfer(ep, sig, sig.size, 1000)
                            Log.i("PrinterService", "Direct Signal ${idx+1}/${signals.size} sent")
                        }
                    }
                }
                // Each interface is released after its endpoints are written; if a transfer
                // throws, the release is skipped but close in finally still runs.
                connection.releaseInterface(iface)
            }
            return true
        } catch (e: Exception) {
            Log.e("PrinterService", "Direct Kick Error", e)
            return false
        } finally {
            connection.close()
        }
    }

    /**
     * Writes every command into the connection and flushes them together with send(); returns
     * false only if a write, the send or a sleep throws. The sleeps block the calling thread for
     * at least one second in total (100 + 300 + 600 ms).
     */
    private fun kickDrawer(connection: DeviceConnection): Boolean {
        try {
            Log.i("PrinterService", "Initiating multi-pulse drawer kick sequence...")
            
            // 1. Wake the USB interface first
            connection.write(byteArrayOf())
            Log.i("PrinterService", "Signal 1/12: USB Wake bytes sent")
            
            // 2. Double ESC/POS initialization (Reset)
            val reset = byteArrayOf()
            connection.write(reset)
            Thread.sleep(100)
            connection.write(reset)
            Thread.sleep(300)
            Log.i("PrinterService", "Signal 2/12: Printer Initialized (ESC @)")

            // 3. Epson signals — sent twice each
            val kickEpson0 = byteArrayOf()
            val kickEpson1 = byteArrayOf()
            connection.write(kickEpson0)
            connection.write(kickEpson0)
            Log.i("PrinterService", "Signal 3/12: Epson Pin 2 Signals Sent")
            connection.write(kickEpson1)
            connection.write(kickEpson1)
            Log.i("PrinterService", "Signal 4/12: Epson Pin 5 Signals Sent")

            // 4. DLE DC4 (Real-time Kick) — sent TWICE
            val kickDlt = byteArrayOf()
            connection.write(kickDlt)
            connection.write(kickDlt)
            Log.i("PrinterService", "Signal 5/12: DLE DC4 Real-time Pulses Sent")

            // 5. Star Mode Internal Signals
            val starBell = byteArrayOf()
            connection.write(starBell)
            connection.write(starBell)
            Log.i("PrinterService", "Signal 6/12: Star Mode BEL Signals Sent")

            // 6. Legacy kick variants
            val kickSam4s = byteArrayOf()
            val kickBixolon = byteArrayOf()
            connection.write(kickSam4s)
            connection.write(kickBixolon)
            val bell = byteArrayOf()
            connection.write(bell)
            Log.i("PrinterService", "Signal 7/12: Legacy Kick Variants Sent")

            // 7. Tera/POSSafe Drawer Pulse
            val teraKick = byteArrayOf()
            connection.write(teraKick)
            connection.write(teraKick)
            Log.i("PrinterService", "Signal 8/12: Tera/POSSafe Pulses Sent")

            // 8. Alternative GS V sequence
            val altKick = byteArrayOf()
            connection.write(altKick)
            Log.i("PrinterService", "Signal 9/12: Alternative GS V Kick Sent")

            // 9. Direct USB trigger module pulse, sent four times
            val directTrigger = byteArrayOf()
            connection.write(directTrigger)
            connection.write(directTrigger)
            connection.write(directTrigger)
            connection.write(directTrigger)
            Log.i("PrinterService", "Signal 10/12: Direct USB Trigger Module Pulse (0x01, '1', '0') Sent")

            // The connection holds written bytes until send(); without it the drawer was never kicked
            connection.send()
            Thread.sleep(600)
            Log.i("PrinterService", "Kick sequence complete")
            return true
        } catch (e: Exception) {
            Log.e("PrinterService", "Kick Drawer Error", e)
            return false
        }
    }

    /**
     * Opens the drawer first, then connects to the printer again for the receipt, so a
     * printer-based kick and the print use two separate connections. A successful print returns
     * "Printed" whatever the drawer result was.
     */
    fun printReceiptAndOpenDrawer(order: Order): String {
        val drawerResult = openCashDrawer()
        var connection: DeviceConnection? = null
        var errorMsg = ""
        
        try {
            connection = getPrinterConnection()
            if (connection != null) {
                connection.connect()
                // A USB connection is printed to only if its device has a printer-class interface;
                // any Bluetooth connection counts as a printer, and any other connection type does
                // not.
                val device = (connection as? UsbConnection)?.device
                val isPrinter = if (device != null) {
                    (0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER }
                } else {
                    connection is BluetoothConnection
                }
                
                if (isPrinter) {
                        // EscPosPrinter is set up for 203 dpi, a 48 mm print width and 32
                        // characters per line, matching the 32-character separator lines in the
                        // reports.
                        val printer = EscPosPrinter(connection, 203, 48f, 32)
                        val text = generateReceiptText(order)
                        printer.printFormattedText(text)
                        connection.disconnect()
                        return "Printed"
                }
            }
        } catch (e: Exception) {
            errorMsg = e.localizedMessage ?: "Print Error"
            connection?.let { try { it.disconnect() } catch (e2: Exception) {} }
        }
        
        // Without a print, the drawer result decides: a caught error, or a drawer result lacking
        // "Sent", gives an error, using "No printer found" when nothing was thrown. Example: no
        // printer but a working direct USB kick returns "Drawer Signal Sent (Direct USB)".
        if (errorMsg.isNotEmpty() || !drawerResult.contains("Sent")) {
            return "Error: ${errorMsg.ifEmpty { "No printer found" }}"
        }
        return drawerResult
    }

    fun printZReport(report: ZReport): String {
        val bName = sharedPrefs.getString("business_name", "Sample Social Club") ?: "Sample Social Club"
        var connection: DeviceConnection? = null
        try {
            connection = getPrinterConnection()
            if (connection == null) return "No printer found"
            connection.connect()

            // The drawer is kicked on this same connection before printing and its result is
            // ignored, so a failed kick does not stop the report.
            kickDrawer(connection)
            val printer = EscPosPrinter(connection, 203, 48f, 32)
            // The date printed comes from the report itself, unlike the X-report, which prints the
            // current time.
            val text = "" + bName + " - Z-REPORT</b>\n" +
                    "[C]--------------------------------\n" +
                    "[L]Date: ${report.date}\n" +
                    "[C]--------------------------------\n" +
                    "[L]CASH TOTAL[R]£${String.format(Locale.UK, "", report.cash)}\n" +
                    "[L]CARD TOTAL[R]£${String.format(Locale.UK, "", report.card)}" +
                    "" + String.format(Locale.UK, "", report.total) +
                    ""

            printer.printFormattedText(text)
            connection.disconnect()
            return "Z-Report Printed"
        } catch (e: Exception) {
            connection?.let { try { it.disconnect() } catch (e2: Exception) {} }
            // Any failure, including connect, returns "Error: " with the message after a
            // best-effort disconnect.
            return "Error: ${e.localizedMessage}"
        }
    }

    fun printXReport(report: DailyReport): String {
        val bName = sharedPrefs.getString("business_name", "Sample Social Club") ?: "Sample Social Club"
        var connection: DeviceConnection? = null
        try {
            connection = getPrinterConnection()
            if (connection == null) return "No printer found"
            connection.connect()

            kickDrawer(connection)
            val printer = EscPosPrinter(connection, 203, 48f, 32)
            // Uses the time of printing, not a date carried by the report.
            val dateStr = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(Date())
            val text = "" + bName + " - X-REPORT</b>\n" +
                    "[C](Current Totals - Not Cleared)\n" +
                    "[C]--------------------------------\n" +
                    "[L]Date: $dateStr\n" +
                    "[C]--------------------------------\n" +
                    "[L]CASH IN DRAWER[R]£${String.format(Locale.UK, "", report.cash)}\n" +
                    "[L]CARD PAYMENTS[R]£${String.format(Locale.UK, "", report.card)}\n" +
                    "[C]--------------------------------\n" +
                    "[L]<b>CURRENT TOTAL[R]£${String.format(Locale.UK, "", report.total)}" +
                    ""

            printer.printFormattedText(text)
            connection.disconnect()
            return "X-Report Printed"
        } catch (e: Exception) {
            connection?.let { try { it.disconnect() } catch (e2: Exception) {} }
            return "Error: ${e.localizedMessage}"
        }
    }

    /**
     * Builds the receipt markup from order.items plus the order's subtotal, VAT and total, with
     * business text from preferences and the current time to the second.
     */
    private fun generateReceiptText(order: Order): String {
        val bName = sharedPrefs.getString("business_name", "Sample Social Club") ?: "Sample Social Club"
        val bHeader = sharedPrefs.getString("business_header", "1 Example Street, Sampletown AB1 2CD") ?: "1 Example Street, Sampletown AB1 2CD"
        val bFooter = sharedPrefs.getString("business_footer", "Thank You") ?: "Thank You"
        val dateStr = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(
            Date()
        )

        val sb = StringBuilder()
        
        // Header
        sb.append("" + bName + "")
        sb.append("" + bHeader + "\n")
        sb.append("")
        sb.append("[L]Date: $dateStr\n")
        sb.append("")
        
        // Items
        order.items.forEach { item ->
            val pName = item.product.name
            val unitStr = item.product.unit
            // Both checks ignore case and run in order, so "Half Pint" matches the Half rule and
            // gets " (1/2)", never " (1)".
            val typeLabel = when {
                pName.contains("Half", true) || unitStr.contains("Half", true) -> " (1/2)"
                pName.contains("Pint", true) || unitStr.contains("Pint", true) -> " (1)"
                else -> ""
            }
            
            var name = "$pName$typeLabel"
            // Caps the item name at 20 characters: a 25-character name keeps its first 17 and
            // gains "...", giving 17 + 3 = 20.
            if (name.length > 20) name = name.substring(0, 17) + "..."
            
            val qty = "${item.quantity}"
            val priceStr = String.format(Locale.UK, "", item.totalPrice)
            
            sb.append("" + qty + "" + name + "" + priceStr + "\n")
        }
        
        sb.append("")
        
        // Totals
        sb.append("[L]SUBTOTAL[R]£${String.format(Locale.UK, "", order.subtotal)}\n")
        sb.append(
            "" + String.format(
                Locale.UK,
                "",
                order.vat
            ) + "\n"
        )
        sb.append("" + String.format(Locale.UK, "", order.total) + "")
        sb.append("")
        
        // Footer
        sb.append("" + bFooter + "\n")
        sb.append("")
        
        return sb.toString()
    }

    /**
     * Each entry pairs a staff name with a pair of sales amount and transaction count. Unlike the
     * Z and X reports, this does not kick the drawer.
     */
    fun printWorkSheet(staffTotals: List<Pair<String, Pair<Double, Int>>>): String {
        val bName = sharedPrefs.getString("business_name", "Sample Social Club") ?: "Sample Social Club"
        
        var connection: DeviceConnection? = null
        try {
            connection = getPrinterConnection()
            if (connection == null) return "No printer found"
            connection.connect()

            val printer = EscPosPrinter(connection, 203, 48f, 32)
            var text = "" + bName + "</b>\n" +
                    "[C]<b>DAILY WORK SHEET</b>\n" +
                    "[C]${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(Date())}" +
                    ""

            // One block per entry in list order, with the staff name upper-cased and its
            // transaction count on a second line.
            staffTotals.forEach { (staff, data) ->
                text += "" + staff.uppercase() + "" + String.format(Locale.UK, "", data.first) + "\n"
                text += "[L]  Transactions: ${data.second}\n"
            }

            text += ""
            // The grand total sums only the amounts, so an empty list still prints the header and
            // a zero total.
            val grandTotal = staffTotals.sumOf { it.second.first }
            text += "[L]TOTAL SALES[R]£${String.format(Locale.UK, "", grandTotal)}\n" + ""

            printer.printFormattedText(text)
            connection.disconnect()
            return "Work Sheet Printed"
        } catch (e: Exception) {
            connection?.let { try { it.disconnect() } catch (e2: Exception) {} }
            return "Print Error: ${e.message}"
        }
    }
}
