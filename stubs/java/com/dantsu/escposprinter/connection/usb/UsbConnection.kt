// Stand-in for the ESC/POS printer library's USB connection: opens the device through Android's
// UsbManager, claims the first interface with a bulk OUT endpoint and sends with bulkTransfer.
package com.dantsu.escposprinter.connection.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.dantsu.escposprinter.connection.DeviceConnection
import java.io.IOException

class UsbConnection(private val usbManager: UsbManager, val device: UsbDevice) : DeviceConnection() {
    private var link: UsbDeviceConnection? = null
    private var iface: UsbInterface? = null
    private var out: UsbEndpoint? = null

    override val isConnected get() = link != null

    override fun connect() {
        if (isConnected) return
        // Failures here are an IOException with a descriptive message, whereas the library's
        // connect throws its own EscPosConnectionException.
        val c = usbManager.openDevice(device)
            ?: throw IOException("Cannot open USB device ${device.productName ?: device.deviceName} (no permission?)")
        for (i in 0 until device.interfaceCount) {
            val f = device.getInterface(i)
            val ep = (0 until f.endpointCount).map(f::getEndpoint)
                .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT } ?: continue
            if (!c.claimInterface(f, true)) { c.close(); throw IOException("Cannot claim the USB printer interface") }
            link = c; iface = f; out = ep
            return
        }
        c.close()
        throw IOException("USB device ${device.deviceName} has no bulk OUT endpoint")
    }

    override fun send() {
        val c = link ?: throw IOException("USB printer is not connected")
        val bytes = takePending()
        var off = 0
        while (off < bytes.size) {
            val n = c.bulkTransfer(out, bytes, off, minOf(16384, bytes.size - off), 5000)
            if (n <= 0) throw IOException("USB write to the printer failed")
            off += n
        }
    }

    override fun disconnect() {
        link?.let { c -> iface?.let(c::releaseInterface); c.close() }
        link = null; iface = null; out = null
        takePending()
    }
}
