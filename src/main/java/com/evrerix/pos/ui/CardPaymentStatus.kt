/*
 * Renders the card-payment status panel from a POSViewModel. It reads cloudPaymentStatus and
 * showPaymentConfirmation, sorts the status text into error, success or in-progress by keyword,
 * and picks the icon, text color and buttons from that. Taps go back to the model through
 * confirmPayment(true or false) or cancelCloudPayment, and the panel keeps no state of its own.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Card payment status section: status text, icon or progress indicator, and the
// buttons that confirm or cancel the payment.
@Composable
fun CardPaymentStatus(model: POSViewModel) {
    Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // A null status is shown as "Processing..." and matches no keyword, so it gets the spinner
        // and the red CANCEL button.
        val status = model.cloudPaymentStatus ?: "Processing..."
        // Matching is a case-insensitive substring test, and isError is checked before isSuccess
        // in the icon choice and the text color. So a status such as "Payment Failed, not
        // Recorded" sets both flags but is drawn as an error.
        val isError = status.contains("Error", ignoreCase = true) || 
                     status.contains("Failed", ignoreCase = true) || 
                     status.contains("Cancelled", ignoreCase = true) ||
                     status.contains("Declined", ignoreCase = true)
        
        // "PAID" is matched ignoring case like the others, so any status that contains those four
        // letters counts as success.
        val isSuccess = status.contains("Successful", ignoreCase = true) || 
                        status.contains("Recorded", ignoreCase = true) ||
                        status.contains("Completed", ignoreCase = true) ||
                        status.contains("PAID", ignoreCase = true)

        Text("Card Payment", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))
        
        // Exactly one 48dp indicator is drawn: an error icon, a green check, or a spinner while
        // the status is neither.
        if (isError) {
            Icon(Icons.Default.Error, null, modifier = Modifier.size(48.dp), tint = Color.Red)
            Spacer(Modifier.height(16.dp))
        } else if (isSuccess) {
            Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(48.dp), tint = Color(0xFF34C759))
            Spacer(Modifier.height(16.dp))
        } else {
            CircularProgressIndicator(modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(16.dp))
        }

        Text(
            status, 
            color = if (isError) Color.Red else if (isSuccess) Color(0xFF34C759) else MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(24.dp))
        
        // A pending confirmation replaces the cancel/retry button entirely, even when the status
        // reads as an error.
        if (model.showPaymentConfirmation) {
            Text("Did the payment go through?", modifier = Modifier.padding(bottom = 16.dp), fontWeight = FontWeight.Bold)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Both buttons have weight 1f, so they split the row width evenly around the 16dp
                // gap.
                Button(
                    onClick = { model.confirmPayment(true) }, 
                    modifier = Modifier.weight(1f).height(60.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF34C759))
                ) {
                    PaymentYesLabel()
                }
                Button(
                    onClick = { model.confirmPayment(false) }, 
                    modifier = Modifier.weight(1f).height(60.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) {
                    PaymentNoLabel()
                }
            }
        } else if (!isSuccess) {
            // This button appears only while there is no success and no confirmation pending. On
            // error it reads RETRY in the primary color, but it still calls cancelCloudPayment.
            Button(
                onClick = { model.cancelCloudPayment() }, 
                modifier = Modifier.fillMaxWidth().height(60.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (isError) MaterialTheme.colorScheme.primary else Color.Red)
            ) {
                CancelLabel(isError)
            }
        }
    }
}

/**
 * The labels are RowScope extensions because a Button's content is a RowScope, which lets
 * weight(1f) stretch the centered text across the button. maxLines = 1 keeps the text within the
 * 60dp height.
 */
@Composable private fun RowScope.PaymentYesLabel() { Text("PAID", maxLines = 1, modifier = Modifier.weight(1f), textAlign = TextAlign.Center) }
@Composable private fun RowScope.PaymentNoLabel() { Text("FAILED", maxLines = 1, modifier = Modifier.weight(1f), textAlign = TextAlign.Center) }
/**
 * isError switches the text between RETRY and CANCEL and matches the color chosen by the caller.
 */
@Composable private fun RowScope.CancelLabel(isError: Boolean) { Text(if(isError) "RETRY" else "CANCEL", maxLines = 1, modifier = Modifier.weight(1f), textAlign = TextAlign.Center) }
