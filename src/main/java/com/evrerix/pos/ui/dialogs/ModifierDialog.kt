/*
 * Edits the modifier list of one order item through a working copy of its modifiers. Chips toggle
 * a fixed set of common modifiers plus any custom ones already selected, new custom text can be
 * added, and SAVE hands the copy to onSave. The item's own list is not touched here, and SAVE does
 * not call onClose.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.LocalBubbleGlassColors

private val commonModifiers = listOf("Ice", "No Ice", "Lemon", "Lime", "Slimline Tonic", "Coke", "Lemonade", "Blackcurrant", "Top")

@Composable
fun ModifierDialog(item: OrderItem, onClose: () -> Unit, onSave: (List<String>) -> Unit) {
    // Keyed on item, so a different item restarts the copy from that item's modifiers.
    val selected = remember(item) { item.modifiers.toMutableStateList() }
    var customText by remember { mutableStateOf("") }
    val accent = LocalBubbleGlassColors.current.accent

    GlassDialog("MODIFIERS: ${item.product.name.uppercase()}", onClose, width = 560.dp) {
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (commonModifiers + selected.filter { it !in commonModifiers }).forEach { mod ->
                FilterChip(
                    selected = mod in selected,
                    onClick = { if (mod in selected) selected.remove(mod) else selected.add(mod) },
                    label = { Text(mod.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Black) },
                    colors = FilterChipDefaults.filterChipColors(labelColor = Color.White, selectedContainerColor = accent, selectedLabelColor = Color.White)
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlassTextField(customText, { customText = it }, "CUSTOM MODIFIER", Modifier.weight(1f))
            GlassButton(
                onClick = { customText.trim().takeIf { it.isNotEmpty() && it !in selected }?.let { selected.add(it) }; customText = "" },
                modifier = Modifier.width(120.dp).height(60.dp),
                color = Color.White.copy(alpha = 0.1f)
            ) { Text("ADD", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black) }
        }
        // SAVE is always enabled, and the list is copied in selection order.
        GlassDialogActions("SAVE", true, onClose, { onSave(selected.toList()) })
    }
}
