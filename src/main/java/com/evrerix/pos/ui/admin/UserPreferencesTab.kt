/*
 * Shows the signed-in staff name and role, a row of accent colour swatches and two switches, each
 * bound directly to view model state. Tapping a swatch sends its colour to the view model as a hex
 * string, and the swatch whose colour equals the current accent gets a thicker, fully white
 * border. PreferenceSwitch is a stateless row: it shows the value it is given and passes changes
 * back through its callback. Everything is placed under a white default content colour inside a
 * vertically scrolling column.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlassPanel

private val accentSwatches = listOf(0x007AFF, 0x34C759, 0xFF9500, 0xFF3B30, 0x5856D6, 0x00C7BE, 0xFF2D55, 0x9C27B0)

@Composable
fun UserPreferencesTab(viewModel: POSViewModel) {
    // Children that set no colour of their own draw in white.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        // Scrolls so the lower panels stay reachable on short screens.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("MY PREFERENCES", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
            GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f) {
                Column(Modifier.fillMaxWidth().padding(20.dp)) {
                    // A null staff name shows "NOT SIGNED IN" in place of a name.
                    Text((viewModel.currentStaff ?: "NOT SIGNED IN").uppercase(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    Text("ROLE: ${viewModel.currentUserRole.name}", color = Color.White.copy(alpha = 0.6f), fontWeight = FontWeight.Bold)
                }
            }
            GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f) {
                Column(Modifier.fillMaxWidth().padding(20.dp)) {
                    Text("ACCENT COLOUR", fontSize = 14.sp, color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        accentSwatches.forEach { rgb ->
                            val swatch = Color(0xFF000000 or rgb.toLong())
                            // Equality with themeAccentColor picks the selected swatch: 3 dp at
                            // full white if selected, otherwise 1 dp at 30% white.
                            Box(
                                Modifier.size(48.dp).clip(CircleShape).background(swatch)
                                    .border(if (viewModel.themeAccentColor == swatch) 3.dp else 1.dp, Color.White.copy(alpha = if (viewModel.themeAccentColor == swatch) 1f else 0.3f), CircleShape)
                                    .clickable { viewModel.setThemeAccentHex("#%06X".format(rgb)) }
                            )
                        }
                    }
                }
            }
            GlassPanel(Modifier.fillMaxWidth(), alpha = 0.15f) {
                Column(Modifier.fillMaxWidth().padding(20.dp)) {
                    // The switch's new value is passed through to togglePrinting.
                    PreferenceSwitch("PRINT RECEIPTS", viewModel.isPrintingEnabled) { viewModel.togglePrinting(it) }
                    // The new value is ignored here; toggleRearrangeMode is called with no
                    // argument.
                    PreferenceSwitch("REARRANGE CATEGORIES", viewModel.isRearrangeMode) { viewModel.toggleRearrangeMode() }
                    if (viewModel.isRearrangeMode) {
                        // Shown only while rearrange mode is on.
                        Surface(color = Color(0xFFFFCC00), shape = RoundedCornerShape(8.dp), content = rearrangeModeNotice)
                    }
                }
            }
        }
    }
}

/**
 * The label takes all width left over, which pushes the Switch to the right edge of the row.
 */
@Composable
private fun PreferenceSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
        // The Switch does not hold its own state; it shows checked only after the caller's state
        // updates.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
