/*
 * Draws the point-of-sale screen from a view model and a set of visibility flags that the caller
 * owns and passes in as MutableState values. Composition first checks the sign-in state: with no
 * staff on record it shows only first-time setup, and with PIN security on and nobody signed in it
 * shows only the login screen. Otherwise it draws whichever dialogs have their flag set, registers
 * the document pickers, and then picks a body from model.uiState. The same flags go on to
 * AdminMenu and POSMainContent, so a flag set by one part opens a dialog drawn here, and each
 * dialog's close callback clears it again.
 */
package com.evrerix.pos.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Product
import com.evrerix.pos.ui.admin.AdminMenu
import com.evrerix.pos.ui.components.GlossyBox
import com.evrerix.pos.ui.components.LoginScreen
import com.evrerix.pos.ui.dialogs.CheckoutDialog
import com.evrerix.pos.ui.dialogs.DiagnosticsDialog
import com.evrerix.pos.ui.dialogs.DoubleUpDialog
import com.evrerix.pos.ui.dialogs.InitialSetupDialog
import com.evrerix.pos.ui.dialogs.MiscItemDialog
import com.evrerix.pos.ui.dialogs.ModifierDialog
import com.evrerix.pos.ui.dialogs.XReadDialog
import com.evrerix.pos.ui.dialogs.PettyCashDialog
import com.evrerix.pos.ui.dialogs.WastageDialog
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the single screen composable; the class keeps no state of its own, so everything the
 * screen shows comes from the view model and the flags passed in.
 */
class POSScreenKt {

    /**
     * Every show flag is a MutableState that the caller creates and keeps, so setting its value
     * from any lambda here or downstream triggers recomposition of this function. The on-callbacks
     * send printing, cash-drawer and admin actions that need platform access back to the caller.
     */
    @Composable
    fun POSScreenContent(
        model: POSViewModel,
        scope: CoroutineScope,
        onPrintRequest: (Boolean) -> Unit,
        onTriggerDrawer: () -> Unit,
        onAdminAction: (String) -> Unit,
        onPrint: (Any) -> Unit,
        onAdminLogout: () -> Unit,
        onAdminExit: () -> Unit,
        drawerEnabled: Boolean,
        drawerForced: Boolean,
        drawerState: DrawerState,
        showWastage: MutableState<Boolean>,
        showClock: MutableState<Boolean>,
        showPettyCash: MutableState<Boolean>,
        showMiscItem: MutableState<Boolean>,
        doubleUpProduct: MutableState<Product?>,
        showCheckout: MutableState<Boolean>,
        showAdminMenu: MutableState<Boolean>,
        showXRead: MutableState<Boolean>,
        showReportDialog: MutableState<Boolean>,
        showDiagnostics: MutableState<Boolean>,
        feedback: HapticFeedback,
        showOrderSheet: MutableState<Boolean>,
        showAddTab: MutableState<Boolean>
    ) {
        // AUTHENTICATION FLOW
        if (!model.hasStaff) {
            // With no staff on record, the only thing drawn is the setup dialog, centred on a
            // blank box; the fob id may be null.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                InitialSetupDialog { name: String, pin: String, fobId: String? ->
                    model.createInitialStaff(name, pin, fobId)
                }
            }
            // Returning here skips the dialogs, the launchers and the main layout until staff
            // exist.
            return
        }

        // A missing login blocks the screen only while PIN security is enabled; with it off, the
        // flow continues to the next check.
        if (!model.isLoggedIn && model.isPinSecurityEnabled) {
            // The login screen receives the whole model plus a callback that passes the typed PIN
            // to model.login.
            LoginScreen(model, onLogin = { pin: String -> model.login(pin) })
            // This return also comes before the launchers are registered, so no file picker can be
            // reached from the login screen.
            return
        }

        // This branch covers nobody being signed in while PIN security is off. It calls
        // togglePinSecurity(false) during composition, on every recomposition where both
        // conditions still hold, and then goes on to draw the screen.
        if (!model.isLoggedIn && !model.isPinSecurityEnabled) {
            model.togglePinSecurity(false)
        }

        // DIALOG HOISTING

        // Wastage
        if (showWastage.value) {
            // The wastage dialog chooses from the model's categories and products; a confirmed
            // entry is logged with its quantity and reason before the flag is cleared.
            WastageDialog(
                model.categories,
                model.products,
                onClose = { showWastage.value = false },
                onWaste = { item: Product, qty: Double, reason: String ->
                    model.logWastage(item, qty, reason)
                    showWastage.value = false
                }
            )
        }

        // Clock Dialog
        if (showClock.value) {
            // When no staff member is current, the name "Operator" is used both for the clock
            // lookup and for the title.
            val currentStaff = model.currentStaff ?: "Operator"
            // The clock status is read when the dialog is composed; the same boolean decides both
            // the status text and which single button appears.
            val isClockedIn = model.isClockedIn(currentStaff)

            // The confirm slot is empty, so Close in the dismiss slot and the clock button inside
            // the text are the only actions.
            AlertDialog(
                onDismissRequest = { showClock.value = false },
                confirmButton = { },
                dismissButton = {
                    Button(onClick = { showClock.value = false }) { Text("Close") }
                },
                title = { Text("Staff Clock: $currentStaff") },
                text = {
                    Column {
                        // Exactly one of the two status lines is shown, matching the button that
                        // follows.
                        if (isClockedIn) {
                            Text("Status: ON DUTY\nShift Active.")
                        } else {
                            Text("Status: OFF DUTY\nReady to start shift.")
                        }
                        // The spacer separates the status text from the action button.
                        Spacer(Modifier.height(16.dp))
                        // Clocking in or out also closes the dialog, so the status is read again
                        // the next time it opens.
                        if (isClockedIn) {
                            Button(
                                onClick = {
                                    model.clockOut()
                                    showClock.value = false
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                            ) { Text("Clock Out", color = Color.White) }
                        } else {
                            // A clocked-out user gets only the Clock In action, drawn in green.
                            Button(
                                onClick = {
                                    model.clockIn()
                                    showClock.value = false
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00E676))
                            ) { Text("Clock In", color = Color.White) }
                        }
                    }
                },
                containerColor = Color(0xFF1C1C1E)
            )
        }

        // Petty Cash
        if (showPettyCash.value) {
            // The petty cash dialog takes a close lambda and a confirm lambda by position; the
            // confirm lambda passes the amount and reason straight to performPettyCash.
            PettyCashDialog(
                { showPettyCash.value = false },
                { amount, reason ->
                    model.performPettyCash(amount, reason)
                    // The dialog closes after every confirmed entry; its result is not checked
                    // here.
                    showPettyCash.value = false
                }
            )
        }

        // Modifier Dialog
        if (model.selectedItemForModifiers != null) {
            // This dialog has no flag of its own and shows whenever the model holds a selected
            // item, so clearing that field in the model is what closes it. The !! reads the same
            // property that was just checked to be non-null.
            ModifierDialog(
                item = model.selectedItemForModifiers!!,
                onClose = { model.cancelModifierSelection() },
                onSave = { mods -> model.applyModifiers(mods) }
            )
        }

        // Image Picker
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: android.net.Uri? ->
            if (uri != null) {
                // The persistable permission is taken before the copy, so the app can keep reading
                // the picked document beyond this single result.
                BackupAndLogoFiles.takePersistablePermission(uri)
                // A null path means nothing was copied, and then the stored image path stays as it
                // was.
                val path = BackupAndLogoFiles.copyImageToInternalStorage(uri)
                // Only a non-null copied path is written back to the model.
                if (path != null) model.updateImagePath(path)
            }
        }

        // Stock Import Launcher
        val stockImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: android.net.Uri? ->
            importStockFileIfPicked(model, uri)
        }

        // Export Launcher
        val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri: android.net.Uri? ->
             if (uri != null) {
                 // Export runs in a coroutine launched on the passed scope rather than inside the
                 // result callback itself; a null uri means the user cancelled the picker, and
                 // nothing happens.
                 scope.launch { 
                     // The export receives the chosen document uri and the model the backup is
                     // built from.
                     BackupAndLogoFiles.exportBackup(uri, model)
                 }
             }
        }
        
        // Backup Import Launcher
        val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: android.net.Uri? ->
            if (uri != null) {
                // Import works like export: nothing happens on a cancelled pick, otherwise the
                // work runs inside scope.launch.
                scope.launch { BackupAndLogoFiles.importBackup(uri, model) }
            }
        }

        // --- MAIN CONTENT ---
        when (val state = model.uiState) {
            is UIState.Loading -> {
                // While loading, only a centred spinner is drawn, so none of the dialogs in the
                // Success branch can appear.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The spinner is indeterminate and has no progress value.
                    CircularProgressIndicator()
                }
            }
            is UIState.Error -> {
                // The error state shows the model's message in the theme's error colour, with a
                // retry control below it.
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // The message comes from the Error state itself, not from the model.
                    Text(text = state.message, color = MaterialTheme.colorScheme.error)
                    // Pressing the box calls loadData, which can move uiState back through
                    // Loading.
                    GlossyBox(baseColor = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 16.dp).width(140.dp).height(60.dp), onClick = { model.loadData() }) {
                        // This is the label shown on the retry box.
                        Text("App Error")
                    }
                }
            }
            is UIState.Success -> {
                // The misc item dialog is only reachable once data has loaded; a confirmed name
                // and price become a line through addMiscItem.
                if (showMiscItem.value) {
                    MiscItemDialog({ showMiscItem.value = false }, { name: String, price: Double ->
                        model.addMiscItem(name, price)
                        // The flag is cleared after the item is added.
                        showMiscItem.value = false
                    })
                }
                // A non-null product both opens the dialog and supplies the product being doubled.
                if (doubleUpProduct.value != null) {
                    // The double-up dialog gets the product, a cancel lambda and a confirm lambda
                    // by position.
                    DoubleUpDialog(
                        doubleUpProduct.value!!,
                        { doubleUpProduct.value = null },
                        { includeTakeaway: Boolean ->
                            doubleUpProduct.value?.let { model.confirmDoubleUp(it, includeTakeaway) }
                            // Clearing the product closes the dialog whether or not
                            // confirmDoubleUp ran.
                            doubleUpProduct.value = null
                        })
                }

                // The effect is keyed on the flag, so it restarts each time the flag changes. It
                // acts only on a change to true: it first asks the caller to print with false,
                // then resets the flag so the next true can fire it again.
                LaunchedEffect(model.showPrintDialog) {
                    // A change back to false restarts the effect, which then does nothing.
                    if (model.showPrintDialog) {
                        // The argument false is always passed from this path.
                        onPrintRequest(false) 
                        // Without this reset the flag would stay true, and a later print request
                        // would not change the key or restart the effect.
                        model.hidePrintDialog()
                    }
                }
                
                // This effect uses the same pattern for opening the cash drawer: react to a change
                // to true, call the caller's drawer action, then tell the model it was handled.
                LaunchedEffect(model.triggerDrawerOnly) {
                    // The effect body runs only when the key has become true.
                    if (model.triggerDrawerOnly) {
                        // The caller's drawer action runs first.
                        onTriggerDrawer()
                        // Marking the request as handled resets the key, so a later request
                        // restarts the effect.
                        model.triggerDrawerHandled()
                    }
                }

                // Checkout Dialog
                if (showCheckout.value) {
                    // The total is read once when the dialog is composed, and the same value is
                    // shown and sent to the card terminal.
                    val total = model.currentOrder.total
                    // The cash path hands onTriggerDrawer to processPayment as its onDrawerOpen
                    // callback, so the model decides when the drawer opens. The tab list keeps
                    // every tab except an empty first tab when it is the only one: [empty] gives
                    // an empty list, while [empty, X] keeps both entries with indexes 0 and 1.
                    // Each kept tab goes through tabPair together with its original index, which
                    // is the value onAddToTab later passes to mergeCurrentOrderIntoTab.
                    CheckoutDialog(
                        total = total,
                        onDismiss = { showCheckout.value = false },
                        onCashConfirm = {
                            model.processPayment(onDrawerOpen = onTriggerDrawer)
                            showCheckout.value = false
                        },
                        onSumUpConfirm = { terminal: Int ->
                            model.initiateCloudPayment(total, terminal)
                            showCheckout.value = false
                        },
                        availableTabs = model.tabs.asSequence().mapIndexed { i, o -> i to o }
                            .filter { (i, o) -> i != 0 || o.items.isNotEmpty() || model.tabs.size > 1 }
                            .map { (i, o) -> tabPair(i, o) }
                            .toList(),
                        onAddToTab = { i: Int ->
                            model.mergeCurrentOrderIntoTab(i)
                            showCheckout.value = false
                        },
                        quickCashValues = model.quickCashValues
                    )
                }

                // Admin Menu
                if (showAdminMenu.value) {
                    // Closing the admin menu clears its flag and then calls onAdminExit. The petty
                    // cash and wastage entries only set flags, so those dialogs open from the top
                    // of this function. Z report, X report and receipt printing all use the same
                    // onPrint callback, and the file entries start the launchers registered above,
                    // with MIME filters and a suggested backup file name.
                    AdminMenu(
                        viewModel = model,
                        onDismiss = { showAdminMenu.value = false; onAdminExit() },
                        onOpenDrawer = onTriggerDrawer,
                        onPettyCashClick = { showPettyCash.value = true },
                        onWastageClick = { showWastage.value = true },
                        onSelectFile = { launcher.launch(arrayOf("image/*")) },
                        onImportStock = { launchCsvPicker(stockImportLauncher) },
                        onPrintZReport = onPrint,
                        onPrintXReport = onPrint,
                        onPrintReceipt = onPrint,
                        onRequestPermissions = { onAdminAction("permissions") },
                        onDetectUsbHardware = { onAdminAction("detect_usb") },
                        onBackupSettings = { exportLauncher.launch("BAM_POS_Backup.zip") },
                        onImportSettings = { backupLauncher.launch(arrayOf("application/zip", "application/octet-stream")) }
                    )
                }

                // Reports
                if (showXRead.value) {
                    // The X-read dialog shows model.dailyReport, and its second argument closes it
                    // by clearing the flag.
                    XReadDialog(
                        model.dailyReport,
                        { showXRead.value = false })
                }

                // Report Window
                if (showReportDialog.value) {
                    // The dialog turns off the platform default width so the report can fill the
                    // screen when maximized.
                    androidx.compose.ui.window.Dialog(
                        onDismissRequest = { showReportDialog.value = false },
                        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
                    ) {

                        // Back press inside the dialog closes the whole report window, whether it
                        // is maximized or floating.
                        BackHandler { showReportDialog.value = false }

                        // This state lives inside the dialog's content, so every opening of the
                        // report window starts maximized.
                        var maximized by remember { mutableStateOf(true) }

                        // Maximized mode shows the report alone; its toggle flips maximized to
                        // false, which switches to the floating card below.
                        if (maximized) {

                            // Picking an object stores it on the model as currentReportObject and
                            // then closes the window. Z-report printing passes the print flag
                            // through as includeCashDrawerOpen.
                            POSReport(
                                viewModel = model,
                                isMaximized = maximized,
                                onToggleSize = { maximized = !maximized },
                                onPrintZReport = { print ->
                                    model.printReceipt(model.dailyReport, includeCashDrawerOpen = print)
                                },
                                onObjectSelected = { item ->
                                    model.currentReportObject = item
                                    showReportDialog.value = false
                                },
                                onSw = { name ->
                                }
                            )
                        } else {
                            // DRAGGABLE FLOATING WINDOW
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                // The drag offset is remembered only inside this branch, so it
                                // resets to the centre each time floating mode is entered.
                                var offset by remember { mutableStateOf(Offset(0f, 0f)) }
                                // The offset modifier comes before size, so dragging moves the
                                // whole fixed 450 by 600 dp card. A pointerInput keyed on Unit
                                // keeps one drag detector for the card's whole lifetime.
                                Card(
                                    modifier = Modifier
                                        .offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
                                        .size(450.dp, 600.dp)
                                        .pointerInput(Unit) {
                                            // Each drag event adds its delta to the offset, and
                                            // the offset lambda reads it as whole pixels; for
                                            // example, a total drag of (12.6, -3.4) places the
                                            // card at (13, -3).
                                            detectDragGestures { change, dragAmount ->
                                                change.consume()
                                                // Consuming the change first keeps other gesture
                                                // handlers from receiving the same drag.
                                                offset += dragAmount
                                            }
                                        }
                                        .border(1.dp, AppColors.voidRed, RoundedCornerShape(12.dp)),
                                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E)),
                                    elevation = CardDefaults.cardElevation(24.dp),
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    // The card body is a header row above the report, which fills
                                    // the rest of the card.
                                    Column(Modifier.fillMaxSize()) {
                                        // Floating Header
                                        Row(
                                            modifier = Modifier.fillMaxWidth().background(AppColors.cardTop).padding(8.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // The header icon has no content description, so it is
                                            // ignored by accessibility services.
                                            Icon(Icons.Default.BarChart, null, tint = AppColors.actionPurple, modifier = Modifier.size(24.dp))
                                            // The spacer puts a small gap between the icon and the
                                            // title.
                                            Spacer(Modifier.width(8.dp))
                                            // The title's weight of 1 pushes the two buttons to
                                            // the end of the row.
                                            Text("REPORTS (FLOATING)", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))

                                            // Maximize sets the flag directly, which brings the
                                            // report back to the full-size view.
                                            IconButton(onClick = { maximized = true }, modifier = Modifier.size(32.dp)) {
                                                // This icon has a "Maximize" label for
                                                // accessibility.
                                                Icon(Icons.Default.ZoomOutMap, "Maximize", tint = Color.White)
                                            }
                                            // Close clears the dialog flag, which removes the
                                            // report window from the screen.
                                            IconButton(onClick = { showReportDialog.value = false }, modifier = Modifier.size(32.dp)) {
                                                // The close icon uses the void red colour.
                                                Icon(Icons.Default.Close, "Close", tint = AppColors.voidRed)
                                            }
                                        }
                                        // The floating report fills the card below the header.
                                        Box(Modifier.fillMaxSize()) {
                                            // Arguments are passed by position here, with the same
                                            // print and selection behaviour as the maximized call.
                                            POSReport(model, true, { }, { print -> model.printReceipt(model.dailyReport,
                                                includeCashDrawerOpen = print) }, { item -> model.currentReportObject = item; showReportDialog.value = false }, { })
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Diagnostics
                if (showDiagnostics.value) {
                    // The diagnostics dialog takes the model and a trailing lambda that closes it.
                    DiagnosticsDialog(model) { showDiagnostics.value = false }
                }

                // STAFF SWITCH INTERRUPTOR SCREEN
                if (model.isSwitchingStaff) {
                    // The PIN text and error flag are remembered inside this branch, so both start
                    // empty and false each time a staff switch begins.
                    val pinInput = remember { mutableStateOf("") }
                    // The error flag starts false and is set only by a failed verification.
                    val isError = remember { mutableStateOf(false) }
                    
                    // Dismissing the dialog or pressing Cancel both call cancelSwitchStaff; the
                    // dialog has no confirm slot, so the button inside the content confirms.
                    AlertDialog(
                        onDismissRequest = { model.cancelSwitchStaff() },
                        confirmButton = { },
                        title = {
                            Text("SWITCH STAFF: ${model.currentStaff ?: "Operator"}", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
                        },
                        text = {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The lock icon has no content description, so it is ignored by
                                // accessibility services.
                                Icon(Icons.Default.Lock, null, tint = AppColors.actionPurple, modifier = Modifier.size(64.dp))
                                // The spacer separates the icon from the prompt text.
                                Spacer(Modifier.height(24.dp))
                                // The prompt tells the user a PIN is needed to go on with the
                                // current table.
                                Text("Enter PIN to continue building table", color = Color.Gray)
                                // The spacer separates the prompt from the PIN field.
                                Spacer(Modifier.height(32.dp))
                                
                                // An edit is accepted only if every character is a digit; an empty
                                // string passes, so clearing the field works. A rejected edit
                                // leaves the value unchanged, and each accepted edit clears the
                                // error flag.
                                OutlinedTextField(
                                    value = pinInput.value,
                                    onValueChange = { if (it.all { c -> c.isDigit() }) { pinInput.value = it; isError.value = false } },
                                    label = { Text("Operator PIN") },
                                    visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                                    singleLine = true,
                                    isError = isError.value,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedBorderColor = AppColors.actionPurple,
                                        unfocusedBorderColor = Color.Gray,
                                        focusedLabelColor = AppColors.actionPurple,
                                        cursorColor = AppColors.actionPurple,
                                        errorBorderColor = AppColors.voidRed
                                    ),
                                    modifier = Modifier.fillMaxWidth()
                                )
                                
                                // The error text appears only after a failed check and disappears
                                // after the next accepted edit.
                                if (isError.value) {
                                    // The message is drawn in bold void red below the field.
                                    Text("Invalid PIN", color = AppColors.voidRed, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
                                }
                                // The spacer separates the field from the pin pad.
                                Spacer(Modifier.height(16.dp))
                                // The pin pad receives the same error and input states as the text
                                // field, so typing on either one updates the same PIN.
                                PinPad(isError, pinInput, model)
                                
                                // The spacer separates the pin pad from the submit button.
                                Spacer(Modifier.height(32.dp))
                                
                                // The typed PIN is checked with verifyPin before
                                // confirmSwitchStaff runs; a failed check only sets the error flag
                                // and keeps the dialog open.
                                Button(
                                    onClick = {
                                        if (model.verifyPin(pinInput.value)) {
                                            // A successful check hands control to
                                            // confirmSwitchStaff.
                                            model.confirmSwitchStaff()
                                        } else {
                                            // On failure the PIN stays in the field, and the
                                            // border changes to the error colour.
                                            isError.value = true
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth().height(56.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.actionPurple),
                                    shape = RoundedCornerShape(16.dp)
                                ) {
                                    // The button label names both actions, logging in and
                                    // switching.
                                    Text("LOG IN & SWITCH", fontWeight = FontWeight.Bold)
                                }
                                
                                // The spacer separates the submit button from Cancel.
                                Spacer(Modifier.height(16.dp))
                                
                                // Cancel does the same as dismissing the dialog.
                                TextButton(onClick = { model.cancelSwitchStaff() }) {
                                    // The cancel text is drawn in grey.
                                    Text("Cancel", color = Color.Gray)
                                }
                            }
                        }
                    )
                }

                // Drawer and main layout
                ModalNavigationDrawer(
                    drawerContent = {
                        StaffDrawer(drawerEnabled, drawerForced, model, scope, drawerState)
                    },
                    drawerState = drawerState,
                    gesturesEnabled = drawerEnabled || drawerForced
                ) {
                    // The main content receives the same flag objects that this function reads, so
                    // setting one there, such as showCheckout or showClock, opens the matching
                    // dialog drawn above. The drawer around it accepts swipe gestures when it is
                    // enabled or forced.
                    POSMainContent(
                        model,
                        drawerEnabled,
                        drawerForced,
                        scope,
                        drawerState,
                        feedback,
                        showClock,
                        showDiagnostics,
                        showXRead,
                        showReportDialog,
                        showAdminMenu,
                        showOrderSheet,
                        showAddTab,
                        onPrintRequest,
                        showCheckout,
                        doubleUpProduct
                    )
                }
            }
        }
    }
}
