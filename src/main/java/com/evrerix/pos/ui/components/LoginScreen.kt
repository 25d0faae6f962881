/*
 * Draws the operator login screen: a background image dimmed by a dark overlay, a grid of staff
 * tiles, a PIN keypad panel and a recovery dialog. Tapping a tile stores that staff member in
 * local state, then either logs in at once through viewModel.loginStaff or leaves the keypad to
 * collect a PIN. The keypad builds the pin string, and OK checks it against the selected staff's
 * pin or fobId before calling onLogin. The recovery button raises a flag that composes an
 * AlertDialog, which passes the entered code to viewModel.recoverAdmin.
 */
package com.evrerix.pos.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.R
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.UserRole

/**
 * All login state is held locally with remember, so a selection or a partly typed PIN survives
 * recomposition but is lost if the screen leaves composition.
 */
@Composable
fun LoginScreen(viewModel: POSViewModel, onLogin: (String) -> Unit) {
    // Stays null until a tile is tapped; every keypad press checks it and does nothing while it is
    // null.
    var selectedStaff by remember { mutableStateOf<Staff?>(null) }
    var pin by remember { mutableStateOf("") }
    // Set by a failed OK and cleared only by the next digit or a new tile selection; CLR leaves it
    // set, so the red styling stays until typing resumes.
    var pinError by remember { mutableStateOf(false) }
    var showRecovery by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    Box(Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.splash_image),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
        )
        // Children of a Box draw in order, so this 60% black layer sits over the splash image and
        // under the logo and panels, keeping the white text readable.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        
        Image(
            painter = painterResource(R.drawable.top_logo),
            contentDescription = "Logo",
            modifier = Modifier.padding(32.dp).size(140.dp).align(Alignment.TopStart)
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text("BARSYNC TERMINAL", style = MaterialTheme.typography.displaySmall, color = Color.White.copy(alpha = 0.9f), fontWeight = FontWeight.Black, modifier = Modifier.padding(bottom = 8.dp))
            Text("SELECT OPERATOR TO BEGIN SESSION", style = MaterialTheme.typography.labelLarge, color = Color.White.copy(alpha = 0.5f), modifier = Modifier.padding(bottom = 48.dp), fontWeight = FontWeight.Bold)

            // The auth panel (400dp) and the spacer (48dp) have fixed widths, so the staff panel,
            // the only weighted child, takes whatever width remains within 95% of the screen.
            Row(Modifier.fillMaxWidth(0.95f), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // STAFF LIST
                GlassPanel(Modifier.weight(1.2f).fillMaxHeight(0.85f), cornerRadius = 32.dp, alpha = 0.1f) {
                    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        // Adaptive(160.dp) fits as many columns as the width allows, each at least
                        // 160dp, with 16dp gaps; for example, a 700dp wide grid gives (700 + 16) /
                        // (160 + 16) = 4 columns.
                        LazyVerticalGrid(columns = GridCells.Adaptive(160.dp), modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // Items are created by position and read back from allStaff by index.
                            items(viewModel.allStaff.size) { index ->
                                val staff = viewModel.allStaff[index]
                                // Selection is compared with ==, so which tile lights up follows
                                // Staff's equals.
                                val isSelected = selectedStaff == staff
                                // Tile tint by role: both admin levels red, MANAGER blue, every
                                // other role green.
                                val baseColor = when(staff.role) { UserRole.SUPER_ADMIN, UserRole.ADMIN -> Color(0xFFFF3B30); UserRole.MANAGER -> Color(0xFF007AFF); else -> Color(0xFF34C759) }
                                // Grows the selected tile to 105% and animates it back to 100%
                                // when another tile is chosen.
                                val scale by animateFloatAsState(if (isSelected) 1.05f else 1f, label = "StaffScale")
                                // A click resets pin and pinError so a previous operator's digits
                                // never carry over. Only ADMIN and SUPER_ADMIN, and only while
                                // isPinSecurityEnabled is true, have to use the keypad; anyone
                                // else is logged in at once by name through loginStaff, with the
                                // selection still recorded.
                                Box(
                                    modifier = Modifier.scale(scale).height(130.dp).clip(RoundedCornerShape(20.dp))
                                        .clickable { selectedStaff = staff; pin = ""; pinError = false; haptic.performHapticFeedback(HapticFeedbackType.LongPress); val isAdmin = staff.role == UserRole.ADMIN || staff.role == UserRole.SUPER_ADMIN; if (!viewModel.isPinSecurityEnabled || !isAdmin) { viewModel.loginStaff(staff.name) } }
                                        .glassEffect(tint = if (isSelected) baseColor else Color.White, alpha = if (isSelected) 0.8f else 0.15f, cornerRadius = 20.dp, borderAlpha = if (isSelected) 0.8f else 0.2f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(staff.name.uppercase(), fontSize = 20.sp, color = if (isSelected) Color.White else Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Black)
                                        Text(staff.role.name, fontSize = 11.sp, color = Color.White.copy(alpha = if (isSelected) 0.7f else 0.4f), fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.width(48.dp))

                // AUTH PANEL
                GlassPanel(Modifier.width(400.dp).fillMaxHeight(0.85f), cornerRadius = 32.dp, alpha = 0.2f) {
                    // SpaceBetween puts the header at the top, the keypad in the middle and the
                    // recovery button at the bottom of the panel.
                    Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.SpaceBetween) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The !! is reached only in the branch where selectedStaff was just
                            // checked as non-null.
                            Text(text = if (selectedStaff == null) "AWAITING SELECTION" else "AUTHENTICATE: ${selectedStaff!!.name}", style = MaterialTheme.typography.labelLarge, color = Color.White.copy(alpha = 0.6f), fontWeight = FontWeight.Black)
                            Spacer(Modifier.height(16.dp))
                            Box(Modifier.fillMaxWidth().height(80.dp).glassEffect(tint = if (pinError) Color.Red else Color.Black, alpha = 0.4f, cornerRadius = 16.dp, borderAlpha = 0.5f), contentAlignment = Alignment.Center) {
                                // Shows one bullet per typed character and never the digits; an
                                // empty pin shows four placeholder bullets once someone is
                                // selected, and dashes before that.
                                Text(text = if (pin.isEmpty()) (if (selectedStaff == null) "---" else "••••") else pin.map { "•" }.joinToString(""), color = if (pinError) Color.Red else Color.White, fontSize = 44.sp, fontWeight = FontWeight.Black, letterSpacing = 8.sp)
                            }
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                            // Each row holds three equal-weight keys, and every press is ignored
                            // while no one is selected. CLR empties pin. OK accepts the entry if
                            // it equals the selected staff's pin or fobId and passes the entered
                            // string to onLogin; otherwise it flags the error and clears the
                            // entry. Digits append up to 8 characters, so a ninth press is
                            // dropped.
                            listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("CLR", "0", "OK")).forEach { row -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { row.forEach { key -> GlassButton(onClick = { if (selectedStaff != null) { if (key == "CLR") { pin = "" } else if (key == "OK") { if (pin == selectedStaff!!.pin || pin == selectedStaff!!.fobId) { onLogin(pin) } else { pinError = true; pin = "" } } else { if (pin.length < 8) { pin += key; pinError = false } } } }, modifier = Modifier.weight(1f).height(65.dp), tint = if (key == "OK") Color(0xFF34C759) else if (key == "CLR") Color(0xFFFF3B30) else Color.Black.copy(alpha = 0.8f)) { Text(key, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black) } } } }
                        }
                        // Only raises the flag that opens the dialog; nothing else on the screen
                        // changes.
                        TextButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); showRecovery = true }) { Text("RESET LOGIN(RECOVERY)", color = Color.Red.copy(alpha = 0.5f), fontSize = 10.sp, fontWeight = FontWeight.Black) }
                    }
                }
            }
        }
    }
    // The dialog's state is remembered inside this if, so recoveryPin and recoveryError are
    // discarded when showRecovery goes false, and each opening starts empty.
    if (showRecovery) {
        var recoveryPin by remember { mutableStateOf("") }; var recoveryError by remember { mutableStateOf(false) }
        // The Boolean from recoverAdmin decides the outcome: true closes the dialog, and false
        // marks the field as an error, which stays marked during further editing until the dialog
        // closes. The field uses a numeric keyboard and masks its input.
        AlertDialog(onDismissRequest = { showRecovery = false }, confirmButton = { Button(onClick = { if (viewModel.recoverAdmin(recoveryPin)) { showRecovery = false } else recoveryError = true }) { Text("EXECUTE RESET") } }, dismissButton = { TextButton(onClick = { showRecovery = false }) { Text("CANCEL") } }, title = { Text("PIN Recovery") }, text = { Column { Text("Enter Master Recovery PIN to reset Admin access."); Spacer(Modifier.height(16.dp)); OutlinedTextField(value = recoveryPin, onValueChange = { recoveryPin = it }, label = { Text("Recovery PIN") }, isError = recoveryError, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth()) } })
    }
}
