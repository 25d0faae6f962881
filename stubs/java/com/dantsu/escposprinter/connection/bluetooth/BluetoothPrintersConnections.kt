// Stand-in for the ESC/POS printer library's list of paired Bluetooth printers: the bonded devices
// of the default adapter whose class is imaging with the printer bit.
package com.dantsu.escposprinter.connection.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass

class BluetoothPrintersConnections {
    /** null when the device has no Bluetooth adapter. */
    val list: Array<BluetoothConnection>?
        @SuppressLint("MissingPermission")
        get() {
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return null
            return adapter.bondedDevices.orEmpty().filter { d ->
                d.bluetoothClass?.let { it.majorDeviceClass == BluetoothClass.Device.Major.IMAGING && it.deviceClass and PRINTER != 0 } == true
            }.map(::BluetoothConnection).toTypedArray()
        }

    private companion object {
        const val PRINTER = 0x80 // minor-class bit of an imaging device that prints
    }
}
