// Stand-in for the ESC/POS printer library's DeviceConnection: bytes written are kept until
// send() passes them to the device (USB or Bluetooth subclass).
package com.dantsu.escposprinter.connection

import java.io.ByteArrayOutputStream

abstract class DeviceConnection {
    private val pending = ByteArrayOutputStream()

    abstract val isConnected: Boolean
    abstract fun connect()
    abstract fun disconnect()

    /** Sends the bytes written since the last send; throws with a readable message on failure. */
    abstract fun send()

    fun write(bytes: ByteArray) = synchronized(pending) { pending.write(bytes) }

    protected fun takePending(): ByteArray = synchronized(pending) { pending.toByteArray().also { pending.reset() } }
}
