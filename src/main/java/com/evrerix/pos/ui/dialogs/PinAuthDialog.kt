/*
 * Gates an action behind a PIN typed on an on-screen keypad: digits build up pin, and OK asks
 * viewModel.verifyPin, calling onResult on success, while a failure shows an error and clears the
 * entry. The dialog does not close itself on success, and the digits are never shown, only one dot
 * per digit.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.glassEffect

@Composable
fun PinAuthDialog(title: String, viewModel: POSViewModel, onDismiss: () -> Unit, onResult: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    // Set on a rejected OK and cleared by the next digit; CLR empties pin but leaves the error
    // showing.
    var pinError by remember { mutableStateOf(false) }

    GlassDialog(title.uppercase(), onDismiss, width = 420.dp) {
        Text("MANAGER PIN REQUIRED", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(80.dp).glassEffect(tint = if (pinError) Color.Red else Color.Black, alpha = 0.4f, cornerRadius = 16.dp, borderAlpha = 0.5f), contentAlignment = Alignment.Center) {
            // The error text replaces the dots until a digit is pressed; an empty pin shows four
            // placeholder dots whatever the PIN's length.
            Text(
                text = if (pinError) "Invalid PIN" else if (pin.isEmpty()) "••••" else pin.map { "•" }.joinToString(""),
                color = if (pinError) Color.Red else Color.White,
                fontSize = if (pinError) 28.sp else 44.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = if (pinError) 0.sp else 8.sp
            )
        }
        Spacer(Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keypad rows from top to bottom, with CLR and OK on either side of 0 in the last row.
            listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("CLR", "0", "OK")).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { key ->
                        GlassButton(
                            onClick = {
                                when (key) {
                                    "CLR" -> pin = ""
                                    "OK" -> if (viewModel.verifyPin(pin)) onResult() else { pinError = true; pin = "" }
                                    else -> if (pin.length < 8) { pin += key; pinError = false }
                                }
                            },
                            modifier = Modifier.weight(1f).height(65.dp),
                            tint = if (key == "OK") Color(0xFF34C759) else if (key == "CLR") Color(0xFFFF3B30) else Color.Black.copy(alpha = 0.8f)
                        ) { Text(key, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black) }
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Cancel only calls onDismiss, the same as dismissing the dialog from outside through
        // GlassDialog.
        TextButton(onClick = onDismiss) { Text("CANCEL", color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight.Black) }
    }
}
