/*
 * Shows the wastage admin tab: a heading and one wide red button whose press goes straight to the
 * caller through onWastageClick, so the tab keeps no state and records nothing itself.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrerix.pos.ui.components.GlassButton

@Composable
fun WastageTab(onWastageClick: () -> Unit) {
    // White is provided as the default content color, so any content below that does not set its
    // own color draws in white.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        // The column scrolls so the heading and button stay reachable on short screens.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text("WASTAGE", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(24.dp))
            GlassButton(onClick = onWastageClick, modifier = Modifier.fillMaxWidth().height(80.dp), color = Color(0xFFF44336), content = recordWastageButtonContent)
        }
    }
}
