/*
 * Holds fixed Compose content for the stock tab screens: button labels, icon rows, icons, a dialog
 * title and a field label. Each value is a lambda built once when the object is first used and
 * captures no outside state, so every screen that passes one gets the same instance on each
 * recomposition. Values with a RowScope receiver fit Button-style content slots that lay their
 * children out in a row. Plain values fit single-composable slots such as icons, titles or
 * text-field labels.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, non-capturing composable content used by the stock tab screens.
object ComposableSingletonsStockTab {
    /**
     * The RowScope receiver lets this go straight into a button's trailing content lambda. The
     * text is fixed, so the label never changes with state.
     */
    internal val exportToExcelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("EXPORT TO EXCEL")
    }

    internal val saveAndSendButtonLabel: @Composable RowScope.() -> Unit = {
        Text("SAVE & SEND")
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("CANCEL")
    }

    internal val managerAlertEmailTitle: @Composable () -> Unit = {
        Text("Manager Alert Email", color = Color.White, fontWeight = FontWeight.Black)
    }

    internal val emailAddressLabel: @Composable () -> Unit = {
        Text("Email Address")
    }

    /**
     * Lays out the icon, an 8 dp gap, then the text. The icon has a null contentDescription
     * because the text beside it already names the action.
     */
    internal val syncStockButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudDownload, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Sync Stock from Server")
    }

    internal val importStockButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.UploadFile, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Import Stock from CSV")
    }

    internal val sendReorderEmailButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Email, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Send Reorder Email")
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts. The white tint suits a dark app bar.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    /**
     * Draws exactly what backIcon draws, but as its own value for a second call site.
     */
    internal val otherBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    /**
     * The 60% white makes remove look quieter than the add icon.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.RemoveCircle, contentDescription = null, tint = Color.White.copy(alpha = 0.6f))
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.AddCircle, contentDescription = null, tint = Color(0xFF34C759))
    }

    internal val deliveryLabel: @Composable () -> Unit = {
        Text("DELIVERY", fontSize = 10.sp)
    }

    internal val addButtonLabel: @Composable RowScope.() -> Unit = {
        Text("ADD", fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}
