/*
 * Holds fixed Compose lambdas for the system admin tab: button labels, a dialog title, warning
 * text and icon-plus-text rows. Each is a val created once with the object, so every use passes
 * the same lambda instance instead of building a new one on each recomposition. Lambdas typed
 * RowScope.() -> Unit fit content slots that lay out in a Row, such as a Material Button's. Plain
 * () -> Unit ones fit title, text or label slots. None reads state or takes parameters, so what
 * they draw never changes.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* Shared composable content used by the buttons and dialogs of SystemTab.kt */
object ComposableSingletonsSystemTab {

    /**
     * Typed as plain () -> Unit, not RowScope, so it can fill a dialog text slot rather than a
     * button's content.
     */
    internal val fullSystemResetWarning: @Composable () -> Unit = {
        Text(
            "This will PERMANENTLY DELETE all sales reports, stock levels, and user settings. This cannot be undone. Are you sure you want to proceed?",
            color = Color.White
        )
    }

    internal val deleteEverythingButtonLabel: @Composable RowScope.() -> Unit = {
        Text("YES, DELETE EVERYTHING", fontWeight = FontWeight.Black)
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("CANCEL")
    }

    internal val fullSystemResetTitle: @Composable () -> Unit = {
        Text("FULL SYSTEM RESET", color = Color.Red, fontWeight = FontWeight.Black)
    }

    /**
     * Z and X report content differ only in the text; both use the print icon and an 8 dp gap,
     * narrower than the 12 dp used by the larger buttons further down.
     */
    internal val zReportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Print, null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text("Z-REPORT", fontSize = 14.sp)
    }

    internal val xReportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Print, null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text("X-REPORT", fontSize = 14.sp)
    }

    /**
     * Alpha 0.6 dims the white, the same style managerAlertEmailLabel uses, so both field labels
     * look alike.
     */
    internal val manualHexCodeLabel: @Composable () -> Unit = {
        Text("Manual HEX Code", color = Color.White.copy(alpha = 0.6f))
    }

    internal val managerAlertEmailLabel: @Composable () -> Unit = {
        Text("Manager Alert Email", color = Color.White.copy(alpha = 0.6f))
    }

    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("SAVE")
    }

    /**
     * The icon has no tint, so it takes the surrounding content colour, unlike the report icons
     * which force white.
     */
    internal val factoryResetButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.DeleteForever, null)
        Spacer(Modifier.width(12.dp))
        Text("PERFORM FULL FACTORY RESET", fontSize = 16.sp, fontWeight = FontWeight.Black)
    }

    internal val historyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("HISTORY", color = Color.White)
    }

    internal val checkForUpdatesButtonLabel: @Composable RowScope.() -> Unit = {
        Text("CHECK")
    }

    /**
     * Icon and text are both fixed to black here rather than taken from the button's content
     * colour.
     */
    internal val systemLogsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.BugReport, null, tint = Color.Black)
        Spacer(Modifier.width(12.dp))
        Text("SYSTEM LOGS", color = Color.Black, fontWeight = FontWeight.Black)
    }

    /**
     * Like the factory reset icon, left untinted so it follows the button's content colour.
     */
    internal val pettyCashButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Payments, null)
        Spacer(Modifier.width(12.dp))
        Text("PETTY CASH", fontWeight = FontWeight.Black)
    }
}
