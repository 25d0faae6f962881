/*
 * Drives the admin tabs of the running MainActivity under Robolectric, checking both what the
 * screen shows and what ends up in preferences, files and the view model. Rule order matters: the
 * StandIn rule is applied first, so its staff and settings exist before the activity starts.
 * Helpers open a tab once the main screen has loaded, click buttons after scrolling them into
 * view, and register USB devices with Robolectric's UsbManager shadow so printer code finds
 * hardware. Each test writes its input files and devices before opening a tab or triggering a
 * fetch, so the app reads them on first load.
 */
package com.evrerix.pos

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.Staff
import com.evrerix.pos.ui.UserRole
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AdminTabsTest {
    /**
     * Order 0 is the outer rule, so StandIn is in place before the order-1 rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val standIn = StandIn(staff = listOf(ADMIN, WORKER), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the first product on the main screen to show that data has loaded; tab labels are
     * matched in upper case.
     */
    private fun openAdminTab(tab: String) {
        rule.waitForText("CARLING PINT")
        rule.openAdminTab(tab.uppercase())
    }

    /**
     * Scrolls first because tab content can extend below the visible area; onNodeWithText fails if
     * the text matches zero nodes or several.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * A USB device that the app may use, with one OUT endpoint: by default a receipt printer
     * (printer class, bulk endpoint).
     */
    private fun attachUsbPrinter(
        path: String = "/dev/bus/usb/001/002",
        interfaceClass: Int = UsbConstants.USB_CLASS_PRINTER,
        endpointType: Int = UsbConstants.USB_ENDPOINT_XFER_BULK
    ): UsbDevice {
        // Address 0x01 has the direction bit clear, which makes it an OUT endpoint; 64 is its
        // maximum packet size.
        val out = UsbEndpoint(0x01, endpointType, 64, 0)
        val printer = UsbInterface(0, 0, "Printer", interfaceClass, 1, 2).apply { setEndpoints(arrayOf(out)) }
        val config = UsbConfiguration(1, "Printer", 0, 50).apply { setInterfaces(arrayOf(printer)) }
        // Every device gets the same vendor id, product id and serial, so only the path tells the
        // attached devices apart.
        val device = UsbDevice.Builder(path, 0x0416, 0x5011, 0, 0, 0, "Stand-in", "Receipt Printer", "1.0",
            arrayOf(config), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String) = "SN1" })
        // Passing true grants the app permission for the device, so the code under test can open
        // it without a permission request.
        shadowOf(appContext.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    @Test
    fun theDrawerIsKickedThroughThePrinterBesideAScannerAndAReceiptThatFailsToPrintIsAnError() {
        val printer = attachUsbPrinter()
        // A HID device with an interrupt endpoint is attached next to the printer; the drawer
        // signal must still go through the printer.
        attachUsbPrinter("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT)
        val service = rule.model.printerService
        assertEquals("Drawer Signal Sent (Printer)", service.openCashDrawer())

        // A drawer module on USB serial opens the drawer, but the printer can't take the receipt
        shadowOf(appContext.getSystemService(UsbManager::class.java)).removeUsbDevice(printer)
        attachUsbPrinter("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_VENDOR_SPEC)
        // A printer-class device whose only OUT endpoint uses interrupt transfers. The expected
        // error names this path, so the receipt is sent to it and fails, rather than going to the
        // vendor-specific device.
        attachUsbPrinter("/dev/bus/usb/001/005", endpointType = UsbConstants.USB_ENDPOINT_XFER_INT)
        assertEquals("Error: USB device /dev/bus/usb/001/005 has no bulk OUT endpoint",
            service.printReceiptAndOpenDrawer(Order(items = listOf(OrderItem(Product(name = "Coke", price = 2.0), 1)))))
    }

    @Test
    fun staffTabAddsWithARoleResetsThePinAndDeletes() {
        openAdminTab("Staff")
        rule.onNodeWithText("Add Staff").performClick()
        rule.onNodeWithText("Full Name").performTextInput("Carol")
        // A six-digit PIN; the staff list later shows only its last two digits after four stars.
        rule.onNodeWithText("Login PIN (4-6 digits)").performTextInput("333333")
        rule.onNodeWithText("MANAGER").performClick()
        rule.onAllNodesWithText("Add Staff").onLast().performClick()
        rule.onNodeWithText("ROLE: MANAGER | PIN: ****33").assertExists()

        // Index 2 is the third staff row, the member just added after the two from StandIn.
        rule.onAllNodesWithContentDescription("Reset PIN")[2].performClick()
        rule.onNodeWithText("New PIN").performTextInput("444455")
        rule.onNodeWithText("Update PIN").performClick()
        rule.onNodeWithText("ROLE: MANAGER | PIN: ****55").assertExists()
        // The new member is stored last, with the updated PIN and the role chosen before saving.
        assertEquals(Staff("Carol", "444455", null, UserRole.MANAGER), rule.model.allStaff.last())

        // Deleting at the same index removes the new member and leaves exactly the starting list.
        rule.onAllNodesWithContentDescription("Delete")[2].performClick()
        rule.onNodeWithText("CAROL").assertDoesNotExist()
        assertEquals(listOf(ADMIN, WORKER), rule.model.allStaff)
    }

    @Test
    fun timeLogsTotalClosedShiftsAndTheWorkSheetTotalsAndPrintsSalesPerStaff() {
        val hour = 3_600_000L
        // Events start five hours ago, so every timestamp, the last being t + 3h, is in the past.
        val t = System.currentTimeMillis() - 5 * hour
        // Bob clocks in at t and out at t + 2.5h, then in again at t + 3h with no OUT; Alice works
        // from t + h to t + 2h. Only closed shifts count, so Bob gets 2.5 hours and Alice 1.0. The
        // log has three IN rows and two OUT rows.
        File(appContext.filesDir, "staff_time_logs.txt").writeText(
            "$t,Bob,IN\n${t + hour},Alice,IN\n${t + 2 * hour},Alice,OUT\n${t + 5 * hour / 2},Bob,OUT\n${t + 3 * hour},Bob,IN\n"
        )
        // Bob's card 7.00 and cash 3.20 give £10.20 over 2 sales, and Alice's 5.50 is 1 sale. The
        // 10.00 row with 1 in its fifth field, the negative pettycash row and the nosale row do
        // not count toward either total.
        File(appContext.filesDir, "sales_log.txt").writeText(
            "$t,5.50,Cash,Carling Pint (Pint)|1|5.50,0,Alice\n" +
                "${t + 1},7.00,Card,Smirnoff|2|7.00,0,Bob\n" +
                "${t + 2},3.20,Cash,Smirnoff|1|3.20,0,Bob\n" +
                "${t + 3},10.00,Cash,Coke|5|10.00,1,Bob\n" +
                "${t + 4},-5.00,pettycash,Milk,0,Alice\n" +
                "${t + 5},0.00,nosale,MANUAL DRAWER OPEN,0,Bob\n"
        )
        attachUsbPrinter()

        openAdminTab("Time Logs")
        rule.waitForText("BOB: 2.5 HRS")
        rule.onNodeWithText("ALICE: 1.0 HRS").assertExists()
        // Each IN and OUT entry is its own node, so the counts match the rows in the log file.
        assertEquals(listOf(3, 2), listOf("IN", "OUT").map { rule.onAllNodesWithText(it).fetchSemanticsNodes().size })

        rule.onAllNodesWithText("WORK SHEET")[0].performClick()
        rule.onNodeWithText("£10.20").assertExists()
        rule.onNodeWithText("£5.50").assertExists()
        // Counts are read in screen order, so Bob's row, with two sales, comes before Alice's.
        val counts = rule.onAllNodesWithText("SALES", substring = true).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].single().text }
        assertEquals(listOf("2 SALES", "1 SALES"), counts)
        // Printing succeeds only because the printer was attached at the start of the test.
        rule.onNodeWithText("PRINT").performClick()
        rule.waitForText("Work Sheet Printed")
    }

    @Test
    fun hardwareTabDrivesThePrinterDrawerBrandingCardReadersAndServerConfig() {
        attachUsbPrinter()
        // Token, merchant, reader list and remote config files are written before the tab opens.
        // The remote config sets a footer and turns printing off.
        standIn.dir.resolve("sumup_token.txt").toFile().writeText("sup_sk_test")
        standIn.dir.resolve("sumup_merchant.txt").toFile().writeText("MC123")
        standIn.dir.resolve("sumup_readers.json").toFile().writeText(
            """[{"id":"rdr_A","device":{"identifier":"SOLO-154"}},{"id":"rdr_B","device":{"identifier":"SOLO-136"}}]"""
        )
        standIn.dir.resolve("remote_config.json").toFile().writeText("""{"business_footer":"Cheers","printing_enabled":false}""")
        openAdminTab("Hardware")

        // With no paired Bluetooth printers the tab says so. Choosing USB is saved to preferences
        // at once.
        click("BLUETOOTH")
        rule.onNodeWithText("No paired Bluetooth printers found.").assertExists()
        click("USB")
        assertEquals("USB", prefs.getString("printer_connection_type", null))
        click("Detect USB Printer")
        // One device is found: the printer attached above.
        rule.waitForToast("USB devices found: 1")
        click("Print Test Receipt")
        rule.waitForToast("Printed")
        click("Open Cash Drawer Now")
        rule.waitForToast("Drawer Signal Sent (Printer)")

        // Replacement, rather than typing, clears any name already in the field before "The Club"
        // goes in.
        rule.onNodeWithText("Business Name").performScrollTo().performTextReplacement("The Club")
        click("Save Branding")
        assertEquals("The Club", prefs.getString("business_name", null))

        rule.onNodeWithText("API Access Token").performScrollTo().performTextInput("sup_sk_test")
        // With no serials entered, the two readers in the file fill slots 1 and 2 in file order.
        click("Auto-Fetch Both Readers")
        rule.waitForText("Success: Readers Linked (1 & 2)")
        click("SAVE & ACTIVATE BOTH")
        // Saving stores the merchant code, both reader ids and the token typed above.
        assertEquals(listOf("MC123", "rdr_A", "rdr_B", "sup_sk_test"),
            listOf("sumup_merchant_code", "sumup_reader_id", "sumup_reader_id_2", "sumup_api_key").map { prefs.getString(it, null) })
        click("Run Test")
        rule.waitForText("Success: API Token Valid & SumUp Reachable")
        // The remote config replaces the model's footer and printing flag, so printing ends up
        // off.
        click("Sync Config from Server")
        rule.waitForText("Success: Remote Config Applied")
        assertEquals("Cheers", rule.model.businessFooter)
        assertFalse(rule.model.isPrintingEnabled)

        click("View System Logcat")
        rule.onNodeWithText("System Logs").assertExists()
    }

    @Test
    fun readerLinkingPicksTheReadersWhoseSerialsWereEnteredAndKeepsThemWhenTheListIsEmpty() {
        standIn.dir.resolve("sumup_token.txt").toFile().writeText("sup_sk_test")
        standIn.dir.resolve("sumup_merchant.txt").toFile().writeText("MC123")
        val readers = standIn.dir.resolve("sumup_readers.json").toFile()
        readers.writeText(
            """[{"id":"rdr_X","device":{"identifier":"SOLO-111"}},{"id":"rdr_A","device":{"identifier":"SOLO-154"}},""" +
                """{"id":"rdr_B","serial_number":"SOLO-136"}]"""
        )
        val model = rule.model
        // Starts the fetch on the UI thread once idle, then waits for the status text that the
        // fetch reports.
        fun fetch(expected: String) {
            rule.runOnIdle { model.fetchSumUpReaders() }
            rule.waitFor { model.connectivityStatus == expected }
        }
        // The serials are partial. "136" matches rdr_B through its serial_number field and "154"
        // matches rdr_A through device.identifier. So slot 1 gets rdr_B even though rdr_A comes
        // first in the file, and rdr_X is skipped. The entered serials themselves are left
        // unchanged.
        rule.runOnIdle {
            model.sumUpApiKey = "sup_sk_test"
            model.sumUpTerminalSerial = "136"
            model.sumUpTerminalSerial2 = "154"
        }
        fetch("Success: Readers Linked (1 & 2)")
        assertEquals(listOf("MC123", "rdr_B", "rdr_A"), listOf(model.sumUpMerchantCode, model.sumUpReaderId, model.sumUpReaderId2))
        assertEquals(listOf("136", "154"), listOf(model.sumUpTerminalSerial, model.sumUpTerminalSerial2))

        // With an empty list, the reader ids from the first fetch are kept, and they are already
        // saved in preferences.
        readers.writeText("[]")
        fetch("Warning: Remote reader list empty. Using manually entered Reader IDs.")
        assertEquals(listOf("rdr_B", "rdr_A"), listOf(prefs.getString("sumup_reader_id", null), prefs.getString("sumup_reader_id_2", null)))
    }

    @Test
    fun systemTabSavesTheAccentEmailAndPinSecurityAndInstallsAnUpdate() {
        // Any bytes will do: the test checks only that the installed content equals them.
        val apk = "not really an apk".toByteArray()
        standIn.dir.resolve("bar-pos-1.1.apk").toFile().writeBytes(apk)
        // version.json advertises a newer version whose apkUrl points at the file written just
        // above, under standIn.url.
        standIn.dir.resolve("version.json").toFile()
            .writeText("""{"versionName":"1.1","versionCode":2,"apkUrl":"${standIn.url}/pos/bar-pos-1.1.apk"}""")
        openAdminTab("System")

        // A code without # is refused with an error; with #, lower-case hex is accepted and saved
        // in upper case.
        rule.onNodeWithText("Manual HEX Code").performScrollTo().performTextInput("12AB3")
        rule.onAllNodesWithText("SAVE")[0].performClick()
        rule.onNodeWithText("Invalid HEX code. Use #RRGGBB.").assertExists()
        rule.onNodeWithText("Manual HEX Code").performTextReplacement("#12ab34")
        rule.onAllNodesWithText("SAVE")[0].performClick()
        assertEquals(Color(0xFF12AB34), rule.model.themeAccentColor)
        assertEquals("#12AB34", prefs.getString("theme_accent", null))

        // Surrounding spaces are trimmed before the address is saved.
        rule.onNodeWithText("Manager Alert Email").performScrollTo().performTextInput(" boss@club.example ")
        rule.onAllNodesWithText("SAVE")[1].performClick()
        assertEquals("boss@club.example", prefs.getString("manager_email", null))

        // The switch is found as the toggleable sibling of the PIN SECURITY label; StandIn started
        // with PIN security off.
        rule.onNodeWithText("PIN SECURITY").onParent().onChildren().filterToOne(isToggleable()).performScrollTo().performClick()
        assertTrue(prefs.getBoolean("pin_security_enabled", false))

        click("CHECK")
        rule.waitForText("Version 1.1 is available.")
        click("DOWNLOAD & INSTALL")
        // The download runs in the background, so the test waits up to ten seconds for the install
        // activity to start.
        rule.waitUntil(10_000) { shadowOf(rule.activity.application).peekNextStartedActivity() != null }
        val install = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The intent's URI is opened through the content resolver and must give back the
        // downloaded bytes unchanged.
        assertArrayEquals(apk, appContext.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun systemTabRunsTheZReadShowsItsHistoryAndLogsAndFactoryResets() {
        // One sale stamped now, so the Z-Report includes it.
        File(appContext.filesDir, "sales_log.txt").writeText("${System.currentTimeMillis()},5.50,Cash,Carling Pint (Pint)|1|5.50,0,Alice\n")
        attachUsbPrinter()
        openAdminTab("System")
        rule.onNodeWithText("SYSTEM HEALTH: 66%").assertExists()

        click("Z-REPORT")
        rule.waitForToast("Z-Report Printed")
        // The Z-Report removes the sales log file; its 5.50 sale then shows in the history.
        assertFalse(File(appContext.filesDir, "sales_log.txt").exists())
        click("HISTORY")
        rule.waitForText("£5.50", substring = true)

        click("PERFORM FULL FACTORY RESET")
        rule.onNodeWithText("YES, DELETE EVERYTHING").performClick()
        rule.waitForText("Initial Setup")
        // A factory reset returns to Initial Setup and leaves no preference keys at all.
        assertEquals(emptyMap<String, Any>(), prefs.all)
    }

    @Test
    fun myPreferencesShowTheSignedInStaffAndSetTheAccentPrintingAndRearranging() {
        openAdminTab("My Preferences")
        // Index 1, because the staff name appears on screen more than once.
        rule.onAllNodesWithText("ALICE")[1].assertExists()
        rule.onNodeWithText("ROLE: ADMIN").assertExists()

        // Child index 3 of the ACCENT COLOUR row picks the colour asserted next; it takes effect
        // on the model and in preferences at once.
        rule.onNodeWithText("ACCENT COLOUR").onParent().onChildren()[3].performClick()
        assertEquals(Color(0xFFFF9500), rule.model.themeAccentColor)
        assertEquals("#FF9500", prefs.getString("theme_accent", null))

        // The first toggle under PRINT RECEIPTS turns printing off. The second turns on rearrange
        // mode, which only shows a hint here.
        rule.onNodeWithText("PRINT RECEIPTS").onParent().onChildren().filter(isToggleable())[0].performClick()
        assertFalse(prefs.getBoolean("printing_enabled", true))
        rule.onNodeWithText("PRINT RECEIPTS").onParent().onChildren().filter(isToggleable())[1].performClick()
        rule.onNodeWithText("REARRANGE MODE ACTIVE: Go to the main screen to move categories.").assertExists()
    }
}
