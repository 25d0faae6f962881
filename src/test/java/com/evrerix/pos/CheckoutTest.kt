/*
 * Drives the till through payment on a wide landscape layout: a cash sale with change, a card sale
 * retried across two SumUp terminals, and parking an order on an open tab. The standIn rule has
 * order 0, so it is applied outside the compose rule. Its setup, including the preference strings
 * written in its block, is therefore in place before MainActivity launches. Each test checks its
 * result through rule.model and the files the app writes, not only through the screen.
 */
package com.evrerix.pos

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class CheckoutTest {
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN), pinSecurity = false) {
        putString("sumup_api_key", "tok").putString("sumup_merchant_code", "M1")
        putString("sumup_reader_id", "R1").putString("sumup_reader_id_2", "R2")
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Every test here starts a sale this way: wait for the menu, add one Carling Pint (£5.00, as
     * the logged total shows), then open the payment dialog.
     */
    private fun orderCarlingAndPay() {
        rule.waitForText("CARLING PINT")
        rule.onAllNodesWithText("CARLING PINT")[0].performClick()
        rule.onNodeWithText("PAY").performClick()
    }

    @Test
    fun cashWithChangeLogsTheSaleLowersStockAndPrintsTheReceipt() {
        orderCarlingAndPay()
        // Typing 4 against the £5.00 total leaves £1.00 remaining. The £20 button then replaces
        // the typed amount rather than adding to it, so change due is 20 − 5 = £15.00.
        rule.onNodeWithText("AMOUNT GIVEN").performTextInput("4")
        rule.onNodeWithText("REMAINING").assertExists()
        rule.onNodeWithText("£1.00").assertExists()
        rule.onNodeWithText("£20").performClick()
        rule.onNodeWithText("CHANGE DUE").assertExists()
        rule.onNodeWithText("£15.00").assertExists()
        rule.onNodeWithText("COMPLETE").performClick()
        // One pint takes the Carling stock from 120 to 119. The report and the stock level are
        // polled together, because neither is guaranteed to be updated by the time COMPLETE
        // returns.
        rule.waitUntil(10_000) { rule.model.dailyReport.cash == 5.0 && rule.model.stockLevels["carling"] == 119.0 }
        // No printer is attached, so the receipt step ends in this toast, and the test expects it.
        rule.waitForToast("Error: No printer found")
        // The first field of the single log line is dropped. The rest are the total, the payment
        // method, each item as name (measure)|qty|line price, a "0" field and the staff name.
        val line = File(appContext.filesDir, "sales_log.txt").readLines().single().split(",")
        assertEquals(listOf("5.00", "Cash", "Carling Pint (Pint)|1|5.00", "0", "Alice"), line.drop(1))
    }

    @Test
    fun cardOnTerminalTwoFailsThenRetriedOnTerminalOneIsPaid() {
        // These files sit in standIn.dir. The readers list holds R1 and R2, the same reader ids
        // the rule block stores.
        standIn.dir.resolve("sumup_token.txt").toFile().writeText("tok")
        standIn.dir.resolve("sumup_merchant.txt").toFile().writeText("M1")
        standIn.dir.resolve("sumup_readers.json").toFile().writeText("""[{"id":"R1"},{"id":"R2"}]""")
        orderCarlingAndPay()
        rule.onNodeWithText("SUMUP").performClick()
        rule.onNodeWithText("SUMUP TERMINAL 02").performClick()
        rule.waitForText("FAILED")
        rule.onNodeWithText("FAILED").performClick()
        rule.onNodeWithText("Payment Failed").assertExists()
        rule.onNodeWithText("RETRY").performClick()
        rule.onNodeWithText("PAY").performClick()
        rule.onNodeWithText("SUMUP").performClick()
        rule.onNodeWithText("SUMUP TERMINAL 01").performClick()
        rule.waitForText("PAID")
        rule.onNodeWithText("PAID").performClick()
        rule.onNodeWithText("Payment Recorded").assertExists()
        rule.waitUntil(10_000) { rule.model.dailyReport.card == 5.0 }
        // The checkouts file gets one line per attempt, in order: reader, amount in pence (£5.00 →
        // 500) and currency. The failed R2 attempt therefore comes before the paid R1 one.
        assertEquals(listOf("R2,500,GBP", "R1,500,GBP"), standIn.dir.resolve("sumup_checkouts.csv").toFile().readLines())
    }

    @Test
    fun addToTabMovesTheOrderOntoTheOpenTab() {
        rule.waitForText("ADD TAB")
        rule.onNodeWithText("ADD TAB").performClick()
        rule.onNode(hasText("Search") and hasAnyAncestor(isDialog())).performTextInput("Darts")
        rule.onNodeWithText("Add").performClick()
        // Tabs are added through the model on the UI thread, which is quicker than repeating the
        // dialog twice.
        rule.runOnUiThread { rule.model.addTab("Pool"); rule.model.addTab("Quiz") }
        // TABLE returns to the main till, so the pint below goes there and not onto Quiz.
        rule.onNodeWithText("TABLE").performClick()
        orderCarlingAndPay()
        // With three open tabs the dialog is taller than the window: it scrolls to its last control.
        rule.onNodeWithText("RETURN TO MENU").performScrollTo().assertIsDisplayed()
        rule.onNode(hasText("DARTS") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        rule.onNodeWithText("PARKED").assertExists()
        // The tabs are main till, Darts, Pool and Quiz. The pint left the main till and sits only
        // on Darts.
        assertEquals(listOf(0, 1, 0, 0), rule.model.tabs.map { it.items.size })
        assertEquals("Carling Pint", rule.model.tabs[1].items.single().product.name)
    }
}
