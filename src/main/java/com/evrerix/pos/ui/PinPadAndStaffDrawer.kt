/*
 * Draws a numeric PIN keypad and the staff drawer sheet. PinPad keeps no state of its own: the
 * typed PIN and the error flag live in MutableState objects owned by the caller, so the caller can
 * read or reset them. Digit keys append to the PIN, and OK hands the whole string to
 * model.confirmStaffSwitch. A false result raises the error flag and empties the PIN. StaffDrawer
 * only wraps DrawerSheetContent in a fixed-width sheet and passes its flags, model, scope and
 * drawer state through unchanged.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Only a digit press resets isError, so after a rejected PIN both "C" and the empty display keep
 * the red border until the next digit is typed.
 */
@Composable
fun PinPad(isError: MutableState<Boolean>, pinInput: MutableState<String>, model: POSViewModel) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The red 2dp border is drawn only while isError is true; otherwise the border is null and
        // the 5% black fill alone marks the display.
        Surface(modifier = Modifier.fillMaxWidth().height(60.dp), shape = RoundedCornerShape(8.dp), color = Color.Black.copy(0.05f), border = if(isError.value) androidx.compose.foundation.BorderStroke(2.dp, Color.Red) else null) {
            // The error check comes first, so after a rejected PIN the empty display shows "ENTER
            // PIN" in red rather than gray until a digit is typed.
            Box(contentAlignment = Alignment.Center) { Text(pinInput.value.ifEmpty { "ENTER PIN" }, fontSize = 32.sp, fontWeight = FontWeight.Black, color = if(isError.value) Color.Red else if(pinInput.value.isEmpty()) Color.Gray else Color.Blue) }
        }
        Spacer(Modifier.height(16.dp))
        // Every label except "C" and "OK" is appended to the PIN as a digit, so any new non-digit
        // key needs its own branch in onClick.
        val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("C", "0", "OK"))
        // Each press appends one character, so pressing 1, 2, 3 shows "123". OK sends whatever has
        // been typed, even an empty string.
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // weight(1f) on each of the three buttons gives them equal widths across the row.
                row.forEach { key ->
                    // "C" clears the PIN, "OK" confirms the staff switch; a rejected PIN is flagged and cleared
                    Button(modifier = Modifier.weight(1f).padding(2.dp), onClick = { 
                        if (key == "C") pinInput.value = ""
                        else if (key == "OK") { if(!model.confirmStaffSwitch(pinInput.value)) { isError.value = true; pinInput.value = "" } }
                        else { pinInput.value += key; isError.value = false }
                    }) { Text(key) }
                }
            }
        }
    }
}

/**
 * The 280dp width is fixed here whatever drawerEnabled or drawerForced say.
 */
@Composable
fun StaffDrawer(drawerEnabled: Boolean, drawerForced: Boolean, model: POSViewModel, scope: CoroutineScope, drawerState: DrawerState) {
    // The fixed dark background at 95% opacity is applied whatever the layout flags are; they only
    // reach the sheet content.
    ModalDrawerSheet(Modifier.width(280.dp), drawerContainerColor = Color(0xFF121212).copy(0.95f)) {
        DrawerSheetContent(drawerEnabled, drawerForced, model, scope, drawerState)
    }
}
