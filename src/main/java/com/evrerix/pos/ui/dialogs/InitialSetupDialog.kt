/*
 * Shows a first-run dialog that collects an ID number and either a PIN or a fob value, then passes
 * them to the caller's callback. The fields and the chosen method live in remembered Compose
 * state, which the confirm button reads to decide whether it can be pressed.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun InitialSetupDialog(onSetupComplete: (String, String, String?) -> Unit) {
    var userId by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var fobId by remember { mutableStateOf("") }
    // True means PIN entry and false means fob entry. It picks which input field is shown and
    // which one must be non-blank for the confirm button to enable.
    var pinMethod by remember { mutableStateOf(true) }
    val haptic = LocalHapticFeedback.current

    // The empty dismiss handler ignores back presses and outside taps, so the confirm button is
    // the only way out. It always passes the PIN text, and passes the fob text only in fob mode,
    // otherwise null. For example, in fob mode with ID "7" and fob "A1", the call is (userId="7",
    // pin, "A1").
    AlertDialog(
        onDismissRequest = { /* Cannot dismiss until setup complete */ },
        confirmButton = {
            Button(
                enabled = userId.isNotBlank() && (if (pinMethod) pin.isNotBlank() else fobId.isNotBlank()),
                onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onSetupComplete(userId, pin, if (!pinMethod) fobId else null) }
            ) { Text("Create Admin Account") }
        },
        title = { Text("Initial Setup") },
        text = {
            Column {
                Text("Welcome to BarSync. Please register the first Administrator.")
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(value = userId, onValueChange = { userId = it }, label = { Text("Enter ID Number") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Text("Auth Method:", fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Both buttons read the same boolean, so only one of them can show as
                    // selected.
                    RadioButton(selected = pinMethod, onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); pinMethod = true }); Text("PIN")
                    Spacer(Modifier.width(16.dp))
                    RadioButton(selected = !pinMethod, onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); pinMethod = false }); Text("Fob")
                }
                // Only one field is composed at a time. Both pin and fobId keep their text when
                // the method is switched, because their state is held above this branch.
                if (pinMethod) OutlinedTextField(value = pin, onValueChange = { pin = it }, label = { Text("PIN 6-8 Digits") }, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                else OutlinedTextField(value = fobId, onValueChange = { fobId = it }, label = { Text("Scan Fob Now") }, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}
