/*
 * Covers three logged actions that are not sales of the menu: staff clocking in and out, taking
 * petty cash from the drawer, and recording wastage from the admin screen. Each test reads the
 * plain-text logs in the app's files directory. The clock test also waits for the copy uploaded
 * under standIn.dir.
 */
package com.evrerix.pos

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ClockPettyWastageTest {
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each sales log line loses its first field, so the assertions compare only the total, type,
     * description, the "0" field and the staff name.
     */
    private fun salesLog() = File(appContext.filesDir, "sales_log.txt").readLines().map { it.split(",").drop(1) }

    @Test
    fun clockInThenOutIsLoggedAndUploaded() {
        rule.waitForText("CARLING PINT")
        // The header icon only opens the staff clock dialog. The text button inside it does the
        // clocking, after which the icon's description switches between Clock In and Clock Out.
        rule.onNodeWithContentDescription("Clock In").performClick()
        rule.onNodeWithText("Staff Clock: Alice").assertExists()
        rule.onNodeWithText("Status: OFF DUTY", substring = true).assertExists()
        rule.onNodeWithText("Clock In").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Clock Out").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Clock Out").performClick()
        rule.onNodeWithText("Status: ON DUTY", substring = true).assertExists()
        rule.onNodeWithText("Clock Out").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Clock In").fetchSemanticsNodes().isNotEmpty() }
        // Everything up to the first comma is dropped, leaving staff name and direction, one line
        // per action in order.
        val logs = File(appContext.filesDir, "staff_time_logs.txt").readLines().map { it.substringAfter(",") }
        assertEquals(listOf("Alice,IN", "Alice,OUT"), logs)
        val upload = standIn.dir.resolve("uploads/staff_time_logs.txt").toFile()
        // waitUntil throws on timeout, so this wait is the test's last assertion: the uploaded
        // copy must reach both lines within ten seconds.
        rule.waitUntil(10_000) { upload.exists() && upload.readLines().size == 2 }
    }

    @Test
    fun pettyCashIsLoggedAndOpensTheDrawer() {
        rule.waitForText("CARLING PINT")
        rule.openAdminTab("SYSTEM")
        rule.onNodeWithText("PETTY CASH").performClick()
        rule.onNodeWithText("AMOUNT (£)").performTextInput("12.50")
        rule.onNodeWithText("REASON").performTextInput("Milk")
        rule.onNodeWithText("TAKE CASH").performClick()
        // Without drawer hardware the drawer step ends in this toast, and the entry is still
        // logged.
        rule.waitForToast("No drawer hardware detected")
        // Petty cash is logged as a negative amount, −12.50, with type pettycash and the typed
        // reason.
        assertEquals(listOf(listOf("-12.50", "pettycash", "Milk", "0", "Alice")), salesLog())
    }

    @Test
    fun wastageFromTheAdminTabTakesStockAsASaleWouldAndIsLogged() {
        rule.waitForText("CARLING PINT")
        rule.openAdminTab("WASTAGE")
        rule.onNodeWithText("Record New Wastage").performClick()
        // The same labels also appear on the menu behind the wastage dialog, so the last match is
        // taken.
        rule.onAllNodesWithText("DRAUGHT").onLast().performClick()
        rule.onAllNodesWithText("CARLING HALF").onLast().performClick()
        rule.onNodeWithText("QUANTITY (HALF)").performTextReplacement("2")
        rule.onNodeWithText("SPILLAGE").performClick()
        rule.onAllNodesWithText("LOG WASTAGE").onLast().performClick()
        // Two halves are one pint of the shared Carling stock.
        rule.waitUntil(10_000) { rule.model.stockLevels["carling"] == 119.0 }
        // Wastage logs a 0.00 total, and the description carries the reason, product and quantity.
        assertEquals(listOf(listOf("0.00", "wastage", "WASTAGE (Spillage): Carling Half x2", "0", "Alice")), salesLog())
    }
}
