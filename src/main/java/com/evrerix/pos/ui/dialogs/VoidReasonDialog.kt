/*
 * Shows a dialog where staff pick one of a fixed set of void reasons, or type their own after
 * choosing Other, and passes the chosen text to onConfirm. The choice and the typed text live in
 * remembered state, so they survive recomposition while the dialog is shown. The confirm button is
 * enabled only while the resulting reason is not blank.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.ui.AppColors
import com.evrerix.pos.ui.components.GlassButton

private val voidReasons = listOf("Spillage", "Wrong Item", "Customer Changed Mind", "Other")

@Composable
fun VoidReasonDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var choice by remember { mutableStateOf<String?>(null) }
    var otherText by remember { mutableStateOf("") }
    // Other uses the trimmed typed text, any other choice uses its own label, and no choice gives
    // an empty string. So "   " typed under Other becomes "" and confirm stays disabled.
    val reason = if (choice == "Other") otherText.trim() else choice.orEmpty()

    GlassDialog("VOID REASON", onDismiss) {
        voidReasons.forEach { r ->
            GlassButton(
                onClick = { choice = r },
                modifier = Modifier.fillMaxWidth().height(60.dp),
                color = if (choice == r) AppColors.voidRed else Color.White.copy(alpha = 0.1f)
            ) { Text(r.uppercase(), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black) }
        }
        // The text field appears only for Other; text typed earlier is kept in state if another
        // reason is picked and Other is picked again.
        if (choice == "Other") {
            Spacer(Modifier.height(8.dp))
            GlassTextField(otherText, { otherText = it }, "REASON")
        }
        GlassDialogActions("VOID ITEM", reason.isNotBlank(), onDismiss, { onConfirm(reason) }, confirmColor = AppColors.voidRed)
    }
}
