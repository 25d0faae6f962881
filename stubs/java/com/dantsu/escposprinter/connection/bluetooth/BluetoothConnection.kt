// Stand-in for the ESC/POS printer library's Bluetooth connection: an RFCOMM socket to the
// serial-port service of a paired printer, written through its output stream.
package com.dantsu.escposprinter.connection.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.dantsu.escposprinter.connection.DeviceConnection
import java.io.IOException
import java.util.UUID

@SuppressLint("MissingPermission")
class BluetoothConnection(val device: BluetoothDevice) : DeviceConnection() {
    private var socket: BluetoothSocket? = null

    override val isConnected get() = socket?.isConnected == true

    override fun connect() {
        if (isConnected) return
        val s = device.createRfcommSocketToServiceRecord(SERIAL_PORT)
        try {
            s.connect()
        } catch (e: IOException) {
            runCatching { s.close() }
            // A failure is thrown as an IOException naming the device address, whereas the
            // library's connect throws its own EscPosConnectionException.
            throw IOException("Bluetooth printer ${device.address} unreachable: ${e.message}", e)
        }
        socket = s
    }

    override fun send() {
        val s = socket ?: throw IOException("Bluetooth printer is not connected")
        s.outputStream.apply { write(takePending()); flush() }
    }

    override fun disconnect() {
        socket?.let { runCatching { it.close() } }
        socket = null
        takePending()
    }

    private companion object {
        val SERIAL_PORT: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
