/*
 * Drives the till's report screens end to end and then checks the sales repository's rules
 * underneath them. ReportsTest sells through the activity's view model with sell. It then reads
 * the totals back from the X-read popup, the admin REPORTS, REFUNDS and INSIGHTS tabs, the export
 * folder and the local server's uploads. SalesLogTest calls SalesRepository directly and checks
 * the log lines, day totals, refunds and Z-read archive it writes to the app's files. Both depend
 * on StandIn running first, so that the menu is served and every server URL is set.
 */
package com.evrerix.pos

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evrerix.pos.data.DailyReport
import com.evrerix.pos.data.Order
import com.evrerix.pos.data.OrderItem
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.SalesRepository
import com.evrerix.pos.data.StockRepository
import com.evrerix.pos.data.Transaction
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ReportsTest {
    /**
     * Order 0 makes StandIn write the staff and settings before the compose rule at order 1
     * launches MainActivity, which reads them when it starts. Here there is one admin and PIN
     * security is off.
     */
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Sells one of each named product, each paid by the given method, as the till does. */
    private fun sell(vararg sales: Pair<String, String>) {
        // Waiting for the first menu product ensures the products are loaded before the lookup by
        // name below, because first would throw on an empty list.
        rule.waitForText("CARLING PINT")
        val model = rule.model
        // Each sale waits until the day's transaction count reaches i + 1, so the next order is
        // started only after the previous payment has been recorded.
        sales.forEachIndexed { i, (name, method) ->
            rule.runOnUiThread { model.addProductToOrder(model.products.first { it.name == name }); model.recordPayment(method) }
            rule.waitUntil(10_000) { rule.model.dailyTransactions.size == i + 1 }
        }
    }

    @Test
    fun xReadAndTheReportWindowShowTheDaysTakings() {
        sell("Carling Pint" to "Cash", "Coke" to "Card")
        // £7.00 is the £5.00 pint paid in cash plus the £2.00 soft drink paid by card, and the
        // popup splits it into drawer and card lines.
        rule.onNodeWithContentDescription("Quick Live Total").performClick()
        rule.onNodeWithText("Current Total: £7.00").assertExists()
        rule.onNodeWithText("Cash in Drawer: £5.00").assertExists()
        rule.onNodeWithText("Card Payments: £2.00").assertExists()
        rule.onNodeWithText("Done").performClick()
        // The second node with an empty content description opens the report window; index 0 is
        // the settings icon that openAdminTab uses.
        rule.onAllNodesWithContentDescription("")[1].performClick()
        rule.onNodeWithText("TODAY: £7.00").assertExists()
        rule.onNodeWithText("TOP 5 SELLERS (DAILY)").assertExists()
        rule.onNodeWithText("CARLING PINT (PINT)").assertExists()
        // No printer is reachable, so printing the X-read only ends with that status on the model.
        rule.onNodeWithText("PRINT X-READ").performClick()
        rule.waitUntil(10_000) { rule.model.connectivityStatus == "No printer found" }
        // Pressing the clickable node beside the Quick Insights heading and then the cash sale's
        // row makes that Transaction the model's current report, so the day total is no longer
        // shown.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Quick Insights"))).performClick()
        rule.onNodeWithText("CASH  Alice", substring = true).performClick()
        assertEquals(5.0, (rule.model.currentReportObject as Transaction).amount, 0.0)
        rule.onNodeWithText("TODAY: £7.00").assertDoesNotExist()
    }

    @Test
    fun zReadExportsUploadsAndClearsTheDayKeepingItsHistory() {
        sell("Carling Pint" to "Cash", "Coke" to "Card")
        rule.openAdminTab("REPORTS")
        rule.onNodeWithText("Current Total: £7.00").assertExists()
        rule.onNodeWithText("DAILY LOG").performClick()
        // The daily log shows each item as name with measure, quantity and line total, separated
        // by bars.
        rule.onNodeWithText("Carling Pint (Pint)|1|5.00").assertExists()
        rule.onNodeWithText("CLOSE").performClick()
        // Closing the day tries to print, shows the printer toast and zeroes the current total;
        // the archived figures then appear under Z REPORTS.
        rule.onNodeWithText("CLOSE DAY (Z)").performClick()
        rule.waitForToast("No printer found")
        rule.onNodeWithText("Current Total: £0.00").assertExists()
        rule.onNodeWithText("Z REPORTS").performClick()
        rule.onNodeWithText("Total: £7.00 (Cash: £5.00, Card: £2.00)").assertExists()
        // single() asserts that the Z-read wrote exactly one export file. That CSV quotes the item
        // name and separates the quantity and amount with commas.
        val export = File(appContext.getExternalFilesDir(null), "BarSync-Reports").listFiles()!!.single()
        val text = export.readText()
        assertTrue(text, "GRAND TOTAL: £7.00" in text && "\"Carling Pint (Pint)\",1,5.00" in text)
        // The export is uploaded under its own file name, and the wait covers an upload that
        // finishes after the UI has moved on.
        val upload = standIn.dir.resolve("uploads/${export.name}").toFile()
        rule.waitUntil(10_000) { upload.exists() && "GRAND TOTAL: £7.00" in upload.readText() }
    }

    @Test
    fun refundTakesTheSaleOutOfTheTotalsAndRestocksIt() {
        sell("Carling Half" to "Cash", "Coke" to "Card")
        // A half takes 0.5 from the lager bucket's 120, and the refund below puts it back to 120.
        rule.waitUntil(10_000) { rule.model.stockLevels["carling"] == 119.5 }
        rule.openAdminTab("REFUNDS")
        // The refund list shows the half's cash sale at 2.6.
        rule.onNodeWithText("R2.6 - Cash").assertExists()
        // The first Refund icon belongs to the first sale, the cash half; the second click
        // confirms in the dialog, whose button has the same text.
        rule.onAllNodesWithContentDescription("Refund")[0].performClick()
        rule.onNodeWithText("Refund").performClick()
        rule.waitUntil(10_000) { rule.model.dailyTransactions.map { it.isRefunded } == listOf(true, false) && rule.model.stockLevels["carling"] == 120.0 }
        // With the cash sale refunded, only the £2.00 card sale remains in the day report.
        assertEquals(DailyReport(0.0, 2.0), rule.model.dailyReport)
    }

    @Test
    fun insightsForTodayTheMonthAndAnotherDate() {
        sell("Carling Pint" to "Cash")
        // Setting the hour to noon keeps the back-dated stamp in the middle of its calendar day,
        // so the date chosen later in the picker contains it.
        val past = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -40); set(Calendar.HOUR_OF_DAY, 12) }
        // Earlier today, before a Z-read cleared the day, and a sale forty days ago.
        File(appContext.filesDir, "monthly_sales_log.txt").appendText(
            "${System.currentTimeMillis() - 60_000},6.40,Cash,Smirnoff|2|6.40,0,Alice\n${past.timeInMillis},15.00,Card,Guinness|3|15.00,0,Bob\n"
        )
        rule.openAdminTab("INSIGHTS")
        // Three monthly transactions means today's pint plus the two appended lines; the wait lets
        // the appended file be read.
        rule.waitUntil(10_000) { rule.model.monthlyTransactions.size == 3 }
        rule.onNodeWithText("TOP 5 SELLERS (DAILY)").assertExists()
        rule.onNodeWithText("CARLING PINT (PINT)").assertExists()
        // The vodka line is dated today but exists only in the monthly log, so the daily top
        // sellers leave it out.
        rule.onNodeWithText("SMIRNOFF").assertDoesNotExist()
        rule.onNodeWithText("MTH").performClick()
        rule.onNodeWithText("TOP 5 SELLERS (MONTHLY)").assertExists()
        rule.onNodeWithText("SMIRNOFF").assertExists()
        rule.onNodeWithText("2 SOLD").assertExists()
        rule.onNodeWithText("DAY").performClick()
        // After switching back to DAY, the clickable node next to the period selector opens the
        // date picker dialog.
        rule.onNode(hasClickAction() and hasAnySibling(hasAnyDescendant(hasText("DAY")))).performClick()
        rule.runOnUiThread {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // Calendar.MONTH and updateDate both count months from zero, so the value passes
                // through unchanged.
                updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH))
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        // The picked date shows only the back-dated three-unit card sale, and today's pint
        // disappears.
        rule.onNodeWithText("GUINNESS").assertExists()
        rule.onNodeWithText("3 SOLD").assertExists()
        rule.onNodeWithText("CARLING PINT (PINT)").assertDoesNotExist()
    }
}

/** The rules the reports rest on: the sales log, the daily totals and the Z-read. */
@RunWith(RobolectricTestRunner::class)
class SalesLogTest {
    @get:Rule
    val standIn = StandIn()

    /**
     * A new repository is built on each access, so the results can only come from the files it
     * writes, not from state held in one instance.
     */
    private val sales get() = SalesRepository(appContext)
    private val half = Product("h", "Carling Half", 2.90, "Draught", "Lager", "Half", 2.60, null)
    private val vodka = Product("v", "Smirnoff", 3.20, "Spirits", "Vodka", "25ml", 3.00, 2.50)

    private suspend fun sell(item: OrderItem, method: String) {
        sales.recordSale(Order(items = listOf(item), staffName = "Bob"), method)
        delay(5) // a refund finds its sale by the millisecond
    }

    @Test
    fun saleLinesTakeStockAndTheDayTotalsSplitCashFromCardLeavingOutPettyCashAndRefunds() = runBlocking {
        // Stock starts at 88 and 28 so the deductions can be seen: three halves take 1.5 and two
        // doubles take 4.
        StockRepository(appContext).saveStockLocally(mapOf("carling" to 88.0, "smirnoff" to 28.0))
        sell(OrderItem(half, 3), "Cash")
        // 11.40 is two doubles at 3.20 plus 2.50 each, and the line is marked Double.
        sell(OrderItem(vodka, 2, isDouble = true), "Card")
        sales.recordPettyCash(5.0, "Ice", "Bob")
        // Each log line starts with a timestamp, which is dropped here. The rest is amount,
        // method, items, a refund flag and staff name. Petty cash appears as a negative amount
        // with the method pettycash.
        val lines = File(appContext.filesDir, "sales_log.txt").readLines().map { it.split(",").drop(1) }
        assertEquals(
            listOf(
                listOf("8.70", "Cash", "Carling Half (Half)|3|8.70", "0", "Bob"),
                listOf("11.40", "Card", "Smirnoff|2|11.40|Double", "0", "Bob"),
                listOf("-5.00", "pettycash", "Ice", "0", "Bob")
            ), lines
        )
        assertEquals(mapOf("carling" to 86.5, "smirnoff" to 24.0), StockRepository(appContext).getStockLevels())
        // The day totals split cash 8.70 from card 11.40 and ignore the -5.00 petty cash.
        assertEquals(DailyReport(8.70, 11.40), sales.getDailyReport())
        // Index 1 is the card sale. Refunding it by its timestamp zeroes the card total, but the
        // monthly log keeps the line, flagged as refunded.
        sales.refundTransaction(sales.getDailyTransactions()[1].timestamp)
        assertEquals(DailyReport(8.70, 0.0), sales.getDailyReport())
        assertEquals(listOf(false, true), sales.getMonthlyTransactions().map { it.isRefunded })
    }

    @Test
    fun zReadArchivesTheDayWithoutRefundsOrPettyCashAndClearsIt() = runBlocking {
        sell(OrderItem(half, 2), "Cash")
        sell(OrderItem(vodka, 1), "Card")
        // The refunded card sale and the 3.00 petty cash are both left out of the Z-read, whose
        // total is the two cash halves: 2 × 2.90 = 5.80.
        sales.refundTransaction(sales.getDailyTransactions()[1].timestamp)
        sales.recordPettyCash(3.0, "Milk", "Bob")
        val first = sales.performZRead()
        assertEquals(listOf(5.80, 0.0, 5.80), listOf(first.cash, first.card, first.total))
        // Passing includePettyCash = true shows that the day log is emptied entirely, petty cash
        // included.
        assertTrue(sales.getDailyTransactions(includePettyCash = true).isEmpty())
        val export = File(appContext.getExternalFilesDir(null), "BarSync-Reports").listFiles()!!.single().readText()
        // The export keeps the half's line and drops the refunded vodka sale.
        assertTrue(export, "\"Carling Half (Half)\",2,5.80" in export && "Smirnoff" !in export)
        sell(OrderItem(vodka, 1), "Card")
        val second = sales.performZRead()
        // Z reports come back newest first.
        assertEquals(listOf(second, first), sales.getZReports())
        // The monthly log holds three lines: the two first-day sales, including the refunded one,
        // and the later sale. Petty cash is not counted there.
        assertEquals(3, sales.getMonthlyTransactions().size)
    }
}
