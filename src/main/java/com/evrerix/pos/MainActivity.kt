/*
 * Hosts the whole POS screen in one activity and carries out the hardware work its callbacks ask
 * for. onCreate hands the application context to BackupAndLogoFiles, then composes
 * POSScreenContent inside a dark theme built from the view model's accent colour, passing every
 * dialog flag as remembered state. Printing and the cash drawer go through runPrinterJob, which
 * runs one PrinterService call on the IO dispatcher and shows the string it returns as a toast.
 * Admin actions end in either a Bluetooth permission request or USB permission requests.
 */
package com.evrerix.pos

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.lifecycleScope
import com.evrerix.pos.data.DailyReport
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.ZReport
import com.evrerix.pos.ui.BackupAndLogoFiles
import com.evrerix.pos.ui.POSScreenKt
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.LocalBubbleGlassColors
import com.evrerix.pos.ui.components.rememberBubbleGlassColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts the POS screen and does the hardware work its callbacks ask for: receipts, reports and
 * the cash drawer go through PrinterService off the main thread, and the result is shown as a toast.
 */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps one POSViewModel for this activity across configuration changes such as
     * rotation, and the same instance drives the theme colours and every callback below.
     */
    private val model: POSViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_BarSync)
        super.onCreate(savedInstanceState)
        // context is lateinit, so any backup or logo call before this line would throw. The
        // application context outlives this activity, so the singleton never holds a destroyed
        // activity.
        BackupAndLogoFiles.context = applicationContext
        setContent {
            val colors = rememberBubbleGlassColors(model.themeAccentColor, model.glowIntensity)
            // The accent colour also becomes the Material primary colour, which the drawer's
            // section headers read.
            MaterialTheme(colorScheme = darkColorScheme(primary = model.themeAccentColor)) {
                CompositionLocalProvider(LocalBubbleGlassColors provides colors) {
                    Surface(Modifier.fillMaxSize(), color = Color(0xFF0F1118)) {
                        // Screen width in dp picks the layout: below 600 both drawer flags are
                        // true, from 600 to 899 only drawerForced is true, and from 900 up neither
                        // is. Because 600 is below 900, drawerEnabled never holds without
                        // drawerForced; a 720dp wide screen gets the forced drawer only.
                        val width = LocalConfiguration.current.screenWidthDp
                        // Each dialog flag is created once with remember, so it survives
                        // recomposition but not recreation of the activity. The print-request
                        // callback reprints the last order and does nothing when there is none.
                        // Any admin action other than "permissions" runs USB detection, and
                        // leaving the admin screen reloads the daily report.
                        POSScreenKt().POSScreenContent(
                            model = model,
                            scope = rememberCoroutineScope(),
                            onPrintRequest = { model.lastOrder?.let { print(it) } },
                            onTriggerDrawer = { runPrinterJob { model.printerService.openCashDrawer() } },
                            onAdminAction = { action -> if (action == "permissions") requestBluetoothPermission() else detectUsbHardware() },
                            onPrint = { print(it) },
                            onAdminLogout = { model.logout() },
                            onAdminExit = { model.loadDailyReport() },
                            drawerEnabled = width < 600,
                            drawerForced = width < 900,
                            drawerState = rememberDrawerState(DrawerValue.Closed),
                            showWastage = remember { mutableStateOf(false) },
                            showClock = remember { mutableStateOf(false) },
                            showPettyCash = remember { mutableStateOf(false) },
                            showMiscItem = remember { mutableStateOf(false) },
                            doubleUpProduct = remember { mutableStateOf<Product?>(null) },
                            showCheckout = remember { mutableStateOf(false) },
                            showAdminMenu = remember { mutableStateOf(false) },
                            showXRead = remember { mutableStateOf(false) },
                            showReportDialog = remember { mutableStateOf(false) },
                            showDiagnostics = remember { mutableStateOf(false) },
                            feedback = LocalHapticFeedback.current,
                            showOrderSheet = remember { mutableStateOf(false) },
                            showAddTab = remember { mutableStateOf(false) }
                        )
                    }
                }
            }
        }
    }

    /**
     * The branch is chosen by runtime type: an Order prints a receipt and opens the drawer, a
     * ZReport prints a Z report and a DailyReport an X report. Any other value prints nothing, and
     * its message becomes the toast.
     */
    private fun print(item: Any) = runPrinterJob {
        when (item) {
            is Order -> model.printerService.printReceiptAndOpenDrawer(item)
            is ZReport -> model.printerService.printZReport(item)
            is DailyReport -> model.printerService.printXReport(item)
            else -> "Nothing to print"
        }
    }

    /**
     * lifecycleScope runs on the main thread, so the blocking printer work is moved to IO and the
     * toast is shown once withContext returns to the main thread. If the activity is destroyed
     * first, the coroutine is cancelled and no toast appears.
     */
    private fun runPrinterJob(work: () -> String) {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { work() }
            Toast.makeText(this@MainActivity, result, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31). On older versions
     * nothing is requested. 1 is the request code.
     */
    private fun requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_CONNECT), 1)
    }

    /**
     * Asks for access to every attached USB device, so the printer and a standalone drawer module
     * can be used.
     */
    private fun detectUsbHardware() {
        val usb = getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = usb.deviceList.values
        // One immutable broadcast PendingIntent with request code 0 is shared by every request,
        // and setPackage keeps the permission broadcast inside this app.
        val intent = PendingIntent.getBroadcast(this, 0, Intent("com.evrerix.pos.USB_PERMISSION").setPackage(packageName), PendingIntent.FLAG_IMMUTABLE)
        // Devices that already have permission are skipped, so repeating the action only prompts
        // for newly attached ones.
        devices.filterNot { usb.hasPermission(it) }.forEach { usb.requestPermission(it, intent) }
        // The count covers every attached device, permitted or not. With two devices, one of them
        // already permitted, there is one prompt and the toast says 2.
        Toast.makeText(this, if (devices.isEmpty()) "No USB devices detected" else "USB devices found: ${devices.size}", Toast.LENGTH_SHORT).show()
    }
}
