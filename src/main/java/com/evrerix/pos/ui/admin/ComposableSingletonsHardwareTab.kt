/*
 * Holds fixed button contents and field labels as composable lambdas stored once in a singleton
 * object, so each slot gets the same lambda instance on every recomposition instead of a new one.
 * None of the lambdas read state or take parameters; everything they draw is literal text, icons,
 * sizes and colors. Members typed RowScope.() -> Unit match the row content slot of Material 3
 * buttons, while plain () -> Unit members fit slots such as text field labels or icon button
 * content. Callers only read these values; there is no shared mutable state and no required call
 * order.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoveToInbox
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a Kotlin object it is created once on first access, and its internal members are visible only
 * inside this module.
 */
object ComposableSingletonsHardwareTab {
    internal val grantButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Grant")
    }
    /**
     * Draws an icon, then an 8 dp spacer, then the text; the icon has a null content description,
     * so accessibility services skip it and announce only the text.
     */
    internal val detectUsbPrinterButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Usb, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Detect USB Printer")
    }
    /**
     * Uses the same MoveToInbox icon as openCashDrawerButtonContent, so the two drawer actions
     * look alike and differ only in their text.
     */
    internal val detectUsbCashDrawerButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.MoveToInbox, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Detect USB Cash Drawer")
    }
    internal val refreshBluetoothDevicesButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Refresh Bluetooth Devices")
    }
    internal val printTestReceiptButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Print, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Print Test Receipt")
    }
    internal val openCashDrawerButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.MoveToInbox, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Open Cash Drawer Now")
    }
    internal val testDrawerKickButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.PowerSettingsNew, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Diagnostics: Test Drawer Kick")
    }
    /**
     * Only the text is bold while the icon keeps default styling; the reader numbers are literal
     * text and are not read from any setting.
     */
    internal val linkCardReadersButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Link, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Link Card Readers (154 & 136)", fontWeight = FontWeight.Bold)
    }
    /**
     * This and manageReadersButtonLabel both use 11 sp uppercase text and no icon, which gives
     * them a matching, compact look.
     */
    internal val getApiKeysButtonLabel: @Composable RowScope.() -> Unit = {
        Text("GET API KEYS", fontSize = 11.sp)
    }
    internal val manageReadersButtonLabel: @Composable RowScope.() -> Unit = {
        Text("MANAGE READERS", fontSize = 11.sp)
    }
    /**
     * White is set on both the icon and the text rather than taken from the button's content
     * color, so this content stays white on any container color and would be hard to read on a
     * light one.
     */
    internal val syncConfigButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.CloudSync, contentDescription = null, tint = androidx.compose.ui.graphics.Color.White)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Sync Config from Server", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold)
    }
    /**
     * The red is copied at 70 percent alpha, so the warning color is softened rather than drawn
     * fully opaque; no icon is shown.
     */
    internal val resetSumUpSettingsButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Reset All SumUp Settings", color = androidx.compose.ui.graphics.Color.Red.copy(alpha = 0.7f))
    }
    /**
     * FontWeight.Black is the heaviest standard weight, heavier than the Bold used elsewhere in
     * this object.
     */
    internal val exportAllButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Download, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Export ALL to Downloads", fontWeight = FontWeight.Black)
    }
    /**
     * This and importConfigButtonContent are compact variants with a 16 dp icon, a 4 dp spacer and
     * 12 sp text, against the default icon size, 8 dp spacer and default text size of the other
     * icon buttons.
     */
    internal val manualBackupButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.Save, contentDescription = null, modifier = Modifier.size(16.dp))
        androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
        Text("Manual Backup", fontSize = 12.sp)
    }
    internal val importConfigButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.FileUpload, contentDescription = null, modifier = Modifier.size(16.dp))
        androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
        Text("Import Config", fontSize = 12.sp)
    }
    internal val runTestButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Run Test")
    }
    /**
     * A plain () -> Unit lambda with no RowScope receiver, like the other labels of this type,
     * suits slots that are not rows.
     */
    internal val businessNameLabel: @Composable () -> Unit = {
        Text("Business Name")
    }
    internal val headerLabel: @Composable () -> Unit = {
        Text("Header (Address/Subtitle)")
    }
    internal val footerMessageLabel: @Composable () -> Unit = {
        Text("Footer Message")
    }
    internal val saveBrandingButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Save Branding")
    }
    internal val viewLogcatButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.BugReport, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("View System Logcat")
    }
    /**
     * The auto-mirrored arrow flips in right-to-left layouts; with a null content description it
     * gives no spoken label of its own.
     */
    internal val backIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
    internal val apiAccessTokenLabel: @Composable () -> Unit = {
        Text("API Access Token")
    }
    internal val affiliateKeyLabel: @Composable () -> Unit = {
        Text("Affiliate Key")
    }
    internal val applicationIdLabel: @Composable () -> Unit = {
        Text("Application ID")
    }
    internal val merchantCodeLabel: @Composable () -> Unit = {
        Text("Merchant Code")
    }
    /**
     * Shows the same CloudSync icon as syncConfigButtonContent but without the white tint, so here
     * the icon takes the surrounding content color.
     */
    internal val autoFetchReadersButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(Icons.Default.CloudSync, contentDescription = null)
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text("Auto-Fetch Both Readers")
    }
    /**
     * The serial example is only a hint inside the label text; nothing here checks what is typed
     * into the field.
     */
    internal val firstReaderSerialLabel: @Composable () -> Unit = {
        Text("Serial (e.g. SOLO-154...)")
    }
    internal val firstReaderIdLabel: @Composable () -> Unit = {
        Text("Reader ID")
    }
    internal val secondReaderSerialLabel: @Composable () -> Unit = {
        Text("Serial (e.g. SOLO-136...)")
    }
    /**
     * Same text as firstReaderIdLabel but a separate instance, so either reader's label can be
     * changed without affecting the other.
     */
    internal val secondReaderIdLabel: @Composable () -> Unit = {
        Text("Reader ID")
    }
    internal val saveAndActivateButtonLabel: @Composable RowScope.() -> Unit = {
        Text("SAVE & ACTIVATE BOTH", fontWeight = FontWeight.Bold)
    }
}
