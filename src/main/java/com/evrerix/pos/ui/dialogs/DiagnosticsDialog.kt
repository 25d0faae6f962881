/*
 * Shows a modal card summarising system health from the view model. It starts with a headline
 * percentage, then has one row each for cloud sync, card readers and the receipt printer. Each
 * row's icon and colour depend on whether its status string matches an expected value. The dialog
 * keeps no state of its own and reads the view-model properties whenever it composes. Closing is
 * left to the caller through onDismiss, which both the dismiss request and the Close button
 * invoke.
 */
package com.evrerix.pos.ui.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evrerix.pos.ui.POSViewModel

@Composable
fun DiagnosticsDialog(
    viewModel: POSViewModel,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("System Health", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                    // The weighted spacer takes up the free width, which pushes the percentage to
                    // the row's right edge.
                    Spacer(Modifier.weight(1f))
                    // The colour follows isSystemHealthy rather than the percentage, because the
                    // view model supplies the two values separately.
                    Text(
                        text = "${viewModel.systemHealthScore}%", 
                        color = if (viewModel.isSystemHealthy) Color(0xFF34C759) else Color.Red, 
                        fontWeight = FontWeight.Bold
                    )
                }
                
                Spacer(Modifier.height(24.dp))

                // Health is an exact, case-sensitive string match, so a status of "live" would
                // show a red warning.
                HealthItem("Cloud Sync", viewModel.cloudHealth, viewModel.cloudHealth == "Live")
                HealthItem("Card Readers", viewModel.readerHealth, viewModel.readerHealth == "Ready")
                // Any of the three listed printer strings counts as healthy. Any other text,
                // including an empty one, is shown as a warning.
                HealthItem(
                    "Receipt Printer", 
                    viewModel.printerHealth, 
                    viewModel.printerHealth in listOf("USB Connected", "BT Ready", "Connected")
                )

                Spacer(Modifier.height(24.dp))
                Button(
                    onClick = onDismiss, 
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Close")
                }
            }
        }
    }
}

@Composable
private fun HealthItem(label: String, status: String, isHealthy: Boolean) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp), 
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its tint switch on the same flag, so the green check and the red warning
        // always appear as pairs.
        val icon = if (isHealthy) Icons.Filled.CheckCircle else Icons.Filled.Warning
        val iconColor = if (isHealthy) Color(0xFF34C759) else Color.Red
        
        // With a null contentDescription, screen readers skip the icon, and the status text below
        // carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconColor
        )
        Spacer(Modifier.width(16.dp))
        Column {
            Text(label, fontWeight = FontWeight.Bold)
            Text(
                status,
                color = if (isHealthy) Color.Unspecified else Color.Red,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
