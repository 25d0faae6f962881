package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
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
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.GlassPanel
import com.evrerix.pos.ui.components.LocalBubbleGlassColors
import java.util.Locale

/**
 * Checkout dialog for one order total, offering cash, one of two SumUp terminals, or adding to an
 * open tab. Each entry in availableTabs is an (id, name) pair.
 */
@Composable
fun CheckoutDialog(
    total: Double,
    onDismiss: () -> Unit,
    onCashConfirm: () -> Unit,
    onSumUpConfirm: (Int) -> Unit, // 1 or 2
    availableTabs: List<Pair<Int, String>>,
    onAddToTab: (Int) -> Unit,
    quickCashValues: List<Int> = listOf(5, 10, 20, 30, 40)
) {
    // The entered amount and the picker flag live only as long as this composable, so reopening
    // the dialog starts with an empty field.
    var amountText by remember { mutableStateOf("") }
    var showSumUp by remember { mutableStateOf(false) }
    // Empty or unparseable text, such as "." alone or text with two dots, counts as 0.0, which
    // also hides the change panel.
    val paid = amountText.toDoubleOrNull() ?: 0.0
    // Change never goes negative. With a total of 12.50, paying 20 gives 7.50 and paying 10 gives
    // 0.00; the shortfall is worked out separately below.
    val change = (paid - total).coerceAtLeast(0.0)
    val haptic = LocalHapticFeedback.current
    val glassColors = LocalBubbleGlassColors.current

    // While the terminal picker is open, the main checkout dialog stays composed underneath.
    // Choosing a terminal or cancelling closes only the picker.
    if (showSumUp) {
        Dialog(onDismissRequest = { showSumUp = false }) {
            GlassPanel(modifier = Modifier.width(420.dp), baseOpacity = 0.98f, cornerRadius = 24.dp) {
                Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("SELECT TERMINAL", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(32.dp))
                    
                    // The terminal number (1 or 2) is reported before the picker closes; any
                    // closing of the main dialog is left to the caller.
                    GlassButton(
                        onClick = { onSumUpConfirm(1); showSumUp = false },
                        modifier = Modifier.fillMaxWidth().height(75.dp),
                        color = glassColors.accent
                    ) { Text("SUMUP TERMINAL 01", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black) }
                    
                    Spacer(Modifier.height(12.dp))
                    
                    GlassButton(
                        onClick = { onSumUpConfirm(2); showSumUp = false },
                        modifier = Modifier.fillMaxWidth().height(75.dp),
                        color = Color(0xFF5856D6)
                    ) { Text("SUMUP TERMINAL 02", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black) }
                    
                    Spacer(Modifier.height(24.dp))
                    TextButton(onClick = { showSumUp = false }) { Text("CANCEL") }
                }
            }
        }
    }

    // Tapping outside or pressing back calls onDismiss, the same as the RETURN TO MENU button.
    // Sized like the other glass dialogs: a platform-width window holding a text field is
    // measured again on every pass and never settles.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        GlassPanel(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxWidth()
                .padding(16.dp),
            baseOpacity = 0.98f,
            cornerRadius = 32.dp
        ) {
            // Scrolls when the window is too short for it, so RETURN TO MENU stays reachable with
            // many open tabs.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("TERMINAL CHECKOUT", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelLarge)
                
                Spacer(modifier = Modifier.height(8.dp))
                
                GlassPanel(
                    modifier = Modifier.fillMaxWidth(),
                    tint = Color.Black,
                    baseOpacity = 0.5f,
                    cornerRadius = 20.dp
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("TOTAL PAYABLE", color = Color.White.copy(0.8f), fontSize = 14.sp, fontWeight = FontWeight.Black)
                        // Locale.UK keeps '.' as the decimal separator whatever the device locale;
                        // the total is always shown to two places, so 7.5 shows as "£7.50".
                        Text(
                            "£${String.format(Locale.UK, "%.2f", total)}",
                            color = Color(0xFF00E676),
                            fontSize = 64.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(32.dp))
                
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.Black.copy(alpha = 0.6f)
                ) {
                    OutlinedTextField(
                        value = amountText,
                        onValueChange = { if (it.all { char -> char.isDigit() || char == '.' }) amountText = it },
                        modifier = Modifier.fillMaxWidth().padding(4.dp),
                        label = { Text("AMOUNT GIVEN", fontWeight = FontWeight.Black) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        textStyle = LocalTextStyle.current.copy(
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                            color = Color.White
                        ),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = Color.White,
                            unfocusedBorderColor = Color.White.copy(alpha = 0.3f),
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            cursorColor = Color.White,
                            focusedLabelColor = Color.White,
                            unfocusedLabelColor = Color.White.copy(alpha = 0.6f)
                        )
                    )
                }

                // The change/remaining panel only appears once a positive amount has been entered.
                if (paid > 0) {
                    Spacer(modifier = Modifier.height(16.dp))
                    val isSufficient = paid >= total
                    GlassPanel(
                        modifier = Modifier.fillMaxWidth().height(110.dp),
                        tint = if (isSufficient) Color(0xFF00E676) else Color(0xFFFF3B30),
                        baseOpacity = 0.7f,
                        cornerRadius = 24.dp
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(if (isSufficient) "CHANGE DUE" else "REMAINING", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelLarge)
                            // When payment falls short this shows total - paid: a total of 12.50
                            // with 10 given shows 2.50. An exact payment counts as sufficient and
                            // shows 0.00 change.
                            Text(
                                "£${String.format(Locale.UK, "%.2f", if (isSufficient) change else (total - paid))}",
                                color = Color.White,
                                fontSize = 54.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    quickCashValues.forEach { amount ->
                        val btnColor = when(amount) {
                            5 -> Color(0xFF5AC8FA)
                            10 -> Color(0xFFFF9500)
                            20 -> Color(0xFFAF52DE)
                            30 -> Color(0xFF007AFF)
                            40 -> Color(0xFF5856D6)
                            50 -> Color(0xFFFF3B30)
                            else -> Color.White.copy(alpha = 0.2f)
                        }
                        // The 5 and 10 buttons get black text because of their lighter fills;
                        // every other amount gets white.
                        val txtColor = when(amount) {
                            5, 10 -> Color.Black
                            else -> Color.White
                        }
                        // A quick-cash tap replaces the entered amount rather than adding to it:
                        // tapping £20 then £10 leaves 10.
                        GlassButton(
                            onClick = { 
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                amountText = amount.toString() 
                            },
                            modifier = Modifier.weight(1f).height(60.dp),
                            color = btnColor,
                            cornerRadius = 30.dp
                        ) { Text("£$amount", color = txtColor, fontSize = 22.sp, fontWeight = FontWeight.Black) }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // onCashConfirm takes no arguments, so the amount given and the change stay
                    // local to this dialog.
                    GlassButton(
                        onClick = onCashConfirm,
                        modifier = Modifier.weight(1f).height(80.dp),
                        color = Color(0xFF34C759),
                        cornerRadius = 40.dp
                    ) { 
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Check, null, modifier = Modifier.size(32.dp))
                            Spacer(Modifier.width(12.dp))
                            Text("COMPLETE", fontWeight = FontWeight.Black, fontSize = 24.sp)
                        }
                    }
                    GlassButton(
                        onClick = { showSumUp = true },
                        modifier = Modifier.weight(1f).height(80.dp),
                        color = Color(0xFF007AFF),
                        cornerRadius = 40.dp
                    ) { 
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.CreditCard, null, modifier = Modifier.size(32.dp))
                            Spacer(Modifier.width(12.dp))
                            Text("SUMUP", fontWeight = FontWeight.Black, fontSize = 24.sp)
                        }
                    }
                }

                // The open-tab section, including its heading, is left out entirely when there are
                // no tabs.
                if (availableTabs.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(32.dp))
                    Text("ADD TO OPEN TAB", color = Color.White.copy(0.6f), fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
                    Spacer(modifier = Modifier.height(12.dp))
                    // The height is capped at 180dp. Each tab row takes 70dp plus 6dp of bottom
                    // padding (76dp), so about two rows show before the list scrolls.
                    LazyColumn(modifier = Modifier.heightIn(max = 180.dp)) {
                        items(availableTabs) { tab ->
                            GlassButton(
                                onClick = { onAddToTab(tab.first) },
                                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp).height(70.dp),
                                color = Color.White.copy(alpha = 0.1f),
                                cornerRadius = 16.dp
                            ) {
                                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(tab.second.uppercase(), color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp)
                                    Icon(Icons.Default.Add, null, tint = Color.White, modifier = Modifier.size(24.dp))
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                    Text("RETURN TO MENU", color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
