/*
 * Builds the top bar's action buttons and the staff name label, plus small helpers that forward
 * drawer and staff actions. Most buttons either set a dialog-visibility MutableState owned by the
 * caller or call the model directly, so dialogs appear only where the caller composes them from
 * those flags. The clock button's tint and the printing switch both read model state on each
 * recomposition. They therefore change once the model's values change, not at the moment they are
 * clicked.
 */
package com.evrerix.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.components.glassEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only ever closes the drawer, never opens it. close() is a suspend call that animates, so it has
 * to run inside the given scope.
 */
fun launchDrawerClose(scope: CoroutineScope, state: DrawerState) {
    // launch returns at once, so code after this call runs before the drawer has finished closing.
    scope.launch { state.close() }
}

fun onRearrangeClick(model: POSViewModel) {
    // Takes no argument, so the model alone decides the new rearrange state.
    model.toggleRearrangeMode()
}

/**
 * The switch request carries only the staff name, not the Staff object.
 */
fun onStaffSwitchRequest(model: POSViewModel, staff: Staff) {
    model.requestStaffSwitch(staff.name)
}

/**
 * A selected label gets the white-to-transparent gradient and pure white text; an unselected one
 * uses the given colour at 90% opacity and no background.
 */
@Composable
fun staffLabel(selected: Boolean, staff: Staff, color: Color) {
    // Padding comes before the background, so the gradient leaves out the 16dp side padding.
    val modifier = Modifier
        .padding(horizontal = 16.dp)
        .then(if (selected) Modifier.background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.25f), Color.Transparent))) else Modifier)
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Uppercasing is for display only: a staff member named "bar" shows as "BAR", while
        // staff.name stays as it was.
        Text(
            text = staff.name.uppercase(),
            color = if (selected) Color.White else color.copy(alpha = 0.9f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = androidx.compose.ui.unit.TextUnit(0.5f, androidx.compose.ui.unit.TextUnitType.Sp)
        )
    }
}

@Composable
fun topBarActions(
    model: POSViewModel,
    feedback: HapticFeedback,
    showClock: MutableState<Boolean>,
    showXRead: MutableState<Boolean>,
    showAdminMenu: MutableState<Boolean>,
    showReportDialog: MutableState<Boolean>,
    showDiagnostics: MutableState<Boolean>,
    actionsRowScope: RowScope
) {
    // Read once into a local, so the null check and the isClockedIn call see the same staff.
    val currentStaff = model.currentStaff
    // With no current staff this reads as not clocked in, and isClockedIn is never called.
    val clockedIn = currentStaff?.let { model.isClockedIn(it) } ?: false
    // The same colour tints both the glass background and the clock state: green when clocked in,
    // white otherwise.
    val color = if (clockedIn) Color(0xFF34C759) else Color.White
    // The click passes both the haptic feedback and the showClock flag on; the glass background
    // uses the clock-state colour at 0.2.
    IconButton(onClick = { showWithLongPressHaptic(feedback, showClock) }, modifier = Modifier.glassEffect(color, 0.2f, 8.dp)) {
        ClockIcon(clockedIn)
    }

    // The icon is drawn by liveTotalIcon from the model, and a tap raises showXRead.
    IconButton(onClick = { showDialog(showXRead) }) {
        liveTotalIcon(model)
    }

    // A tap on this row outside the switch goes to togglePrintingClick. The switch handles its own taps
    // and sends printing changes through togglePrinting.
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .clickable {
                togglePrintingClick(model)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checked state comes from the model, so the switch only moves once togglePrinting
        // changes what isPrintingEnabled() returns. scale(0.7f) shrinks the drawing but not the
        // space the switch takes in the row.
        Switch(
            checked = model.isPrintingEnabled,
            onCheckedChange = { enabled -> onPrintingChanged(model, enabled) },
            modifier = Modifier.scale(0.7f)
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The label follows the same isPrintingEnabled value as the switch, dimming to 50% white
        // when printing is off.
        Text(
            "EP", 
            fontSize = 14.sp, 
            fontWeight = FontWeight.Black, 
            color = if (model.isPrintingEnabled) Color.White else Color.White.copy(alpha = 0.5f)
        )
    }
    // Settings and reports both go through loadReportAndShow, differing only in which visibility
    // flag they pass.
    IconButton(onClick = { loadReportAndShow(model, showAdminMenu) }) { Icon(Icons.Default.Settings, "", tint = Color.White) }
    IconButton(onClick = { loadReportAndShow(model, showReportDialog) }) { Icon(Icons.Default.BarChart, "", tint = Color.White) }
    // Diagnostics only raises its flag through showDialog, with no model call first.
    IconButton(onClick = { showDialog(showDiagnostics) }) { Icon(Icons.Default.Help, "", tint = Color.White) }
    // Logout calls the model straight away; no confirmation flag is set.
    IconButton(onClick = { model.logout() }) { Icon(Icons.AutoMirrored.Filled.Logout, "", tint = Color.White) }
}
