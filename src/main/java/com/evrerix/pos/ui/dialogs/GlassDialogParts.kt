/*
 * Provides the shared building blocks for the dialogs: GlassDialog frames a titled, centred column
 * on a dark glass panel, and the dialog bodies place GlassTextField inputs inside it and finish
 * with GlassDialogActions. isAmountInput filters keystrokes for money fields. The action row and
 * text field have no container of their own, so they are meant to be called within GlassDialog's
 * column, where the action row's leading spacer separates it vertically.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evrerix.pos.ui.components.GlassButton
import com.evrerix.pos.ui.components.GlassPanel

@Composable
internal fun GlassDialog(title: String, onDismiss: () -> Unit, width: Dp = 480.dp, content: @Composable ColumnScope.() -> Unit) {
    // usePlatformDefaultWidth = false drops the platform's dialog width cap, so the width
    // parameter (480dp by default) bounds the panel instead.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        GlassPanel(modifier = Modifier.padding(16.dp).widthIn(max = width).fillMaxWidth(), tint = Color(0xFF1C1C1E), baseOpacity = 0.98f, cornerRadius = 32.dp) {
            Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(24.dp))
                content()
            }
        }
    }
}

@Composable
internal fun GlassDialogActions(confirmLabel: String, enabled: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit, confirmColor: Color = Color(0xFF34C759)) {
    Spacer(Modifier.height(24.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
            Text("CANCEL", color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight.Black)
        }
        GlassButton(onClick = onConfirm, modifier = Modifier.weight(1f).height(64.dp), color = confirmColor, enabled = enabled, isActive = enabled, cornerRadius = 32.dp) {
            Text(confirmLabel, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
    }
}

@Composable
internal fun GlassTextField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier.fillMaxWidth(), keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, fontWeight = FontWeight.Black) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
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

internal fun String.isAmountInput() = all { it.isDigit() || it == '.' }
