// Stand-in for the ESC/POS printer library's printer: turns its formatted-text markup ([L]/[C]/[R]
// line alignment, <b>bold</b>, an inner [R] for a right-aligned remainder) into ESC/POS commands,
// with the text in code page Windows-1252, and sends them through the connection.
package com.dantsu.escposprinter

import com.dantsu.escposprinter.connection.DeviceConnection
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

class EscPosPrinter(
    private val connection: DeviceConnection,
    printerDpi: Int,
    printerWidthMM: Float,
    private val printerNbrCharactersPerLine: Int,
) {
    private val widthDots = (printerWidthMM / 25.4f * printerDpi).roundToInt()

    fun printFormattedText(text: String) {
        val out = ByteArrayOutputStream()
        fun cmd(vararg b: Int) = b.forEach(out::write)
        fun emit(s: String) {
            var at = 0
            for (m in BOLD.findAll(s)) {
                out.write(s.substring(at, m.range.first).toByteArray(CHARSET))
                cmd(ESC, 'E'.code, if (m.value == "<b>") 1 else 0)
                at = m.range.last + 1
            }
            out.write(s.substring(at).toByteArray(CHARSET))
        }
        fun visible(s: String) = s.replace(BOLD, "").length

        cmd(ESC, '@'.code)                                        // initialise
        cmd(ESC, 't'.code, 16)                                    // code page WPC1252
        cmd(GS, 'W'.code, widthDots and 0xFF, widthDots shr 8)    // printing area width in dots
        for (line in text.removeSuffix("\n").split('\n')) {
            val tag = line.take(3).takeIf { it in ALIGN }
            val body = if (tag == null) line else line.drop(3)
            cmd(ESC, 'a'.code, ALIGN[tag] ?: 0)
            val parts = body.split("[R]", limit = 2)
            if (parts.size == 2) {
                val (left, right) = parts
                val gap = printerNbrCharactersPerLine - visible(left) - visible(right)
                emit(left)
                if (gap < 1) cmd(LF)
                out.write(" ".repeat(maxOf(if (gap < 1) printerNbrCharactersPerLine - visible(right) else gap, 0)).toByteArray())
                emit(right)
            } else emit(body)
            cmd(LF)
        }
        cmd(ESC, 'E'.code, 0)
        cmd(ESC, 'd'.code, 4)                                     // feed past the cutter
        cmd(GS, 'V'.code, 1)                                      // partial cut

        if (!connection.isConnected) connection.connect()
        connection.write(out.toByteArray())
        connection.send()
    }

    private companion object {
        const val ESC = 0x1B
        const val GS = 0x1D
        const val LF = 0x0A
        val ALIGN = mapOf("[L]" to 0, "[C]" to 1, "[R]" to 2)
        val BOLD = Regex("</?b>")
        val CHARSET = charset("windows-1252")
    }
}
