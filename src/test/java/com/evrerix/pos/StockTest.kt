/*
 * Exercises the admin STOCK tab and the stock repository behind it. StockTest starts the app
 * against the served menu and waits for the lager bucket to reach its menu count of 120. It then
 * adjusts levels through the tab, reads the low-stock forecast and reorder mail, syncs from a
 * server stock file, imports a sheet through a faked picker and checks the Excel export.
 * StockRulesTest calls StockRepository directly for key folding, matching CSV and Excel rows to
 * keys, deliveries and writing counts back into a cached menu sheet.
 */
package com.evrerix.pos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.evrerix.pos.data.ProductRepository
import com.evrerix.pos.data.StockRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StockTest {
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openStockTab() {
        rule.waitForText("CARLING PINT")
        // Products showing on screen does not mean stock is loaded, so the wait for 120 keeps the
        // tab from opening before the level is known.
        rule.waitUntil(10_000) { rule.model.stockLevels["carling"] == 120.0 }
        rule.openAdminTab("STOCK")
    }

    @Test
    fun levelsByCategoryAndSubCategoryWithAddRemoveAndDelivery() {
        openStockTab()
        rule.onNodeWithText("120\nLEFT").assertExists()
        rule.onNodeWithText("Draught").performClick()
        rule.onAllNodesWithText("LAGER").onLast().performClick()
        // Draught lager counts in barrels of 88 pints, so 120 is 1 barrel with 32 pints over.
        rule.onNodeWithText("1 Barrels (32 Pints)").assertExists()
        // Adding a barrel gives 208, which is 2 barrels and 32 pints.
        rule.onNodeWithText("+1 BARREL / 88").performClick()
        rule.waitForText("2 Barrels (32 Pints)")
        // The first clickable sibling of both the 208 count and the barrel button takes one pint
        // off, leaving 207: 2 barrels and 31 pints.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("208")) and hasAnySibling(hasText("+1 BARREL / 88"))).onFirst().performClick()
        rule.waitForText("2 Barrels (31 Pints)")
        // A typed amount of 11 is added to the level: 207 + 11 = 218, which is 2 barrels and 42
        // pints.
        rule.onNodeWithText("Amount").performTextInput("11")
        rule.onNodeWithText("ADD").performClick()
        rule.waitForText("2 Barrels (42 Pints)")
        assertEquals(218.0, rule.model.stockLevels["carling"])
    }

    @Test
    fun lowStockShowsItsForecastAndGoesOnTheReorderEmail() {
        rule.waitForText("CARLING PINT")
        // One soft drink is sold before the tab opens, taking its stock from 48 to 47.
        rule.runOnUiThread { with(rule.model) { addProductToOrder(products.first { it.name == "Coke" }); recordPayment("Cash") } }
        openStockTab()
        rule.onNodeWithText("Soft Drinks").performClick()
        // A negative amount removes stock: 47 - 30 = 17, and the label adds an s to the measure
        // Glass.
        rule.onNodeWithText("Amount").performTextInput("-30")
        rule.onNodeWithText("ADD").performClick()
        rule.waitForText("17 Glasss")
        rule.onNodeWithText("FORECAST: ~17 DAYS LEFT").assertExists()
        rule.onAllNodesWithContentDescription("Back").onFirst().performClick()
        rule.onNodeWithText("Send Reorder List to Email").performClick()
        rule.onNodeWithText("Email Address").performTextInput("cellar@example.com")
        rule.onNodeWithText("SEND REPORT").performClick()
        // The send button starts an activity rather than sending mail itself, so the intent is
        // read back from the shadow application.
        val mail = shadowOf(rule.model.getApplication<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mailto URI percent-encodes the address, so its @ becomes %40.
        assertEquals("mailto:cellar%40example.com", mail.dataString)
        // The body holds only the low item's line.
        assertEquals("Coke: 17 left", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun syncFromTheServerImportAStockFileAndExportToExcel() {
        openStockTab()
        // The server's stock file is the menu with new counts of 200, 30 and 12. The half's empty
        // count is skipped, so three items import.
        standIn.dir.resolve("Club-PoS.csv").toFile().writeText(
            MENU_CSV.replace(",120\n", ",200\n").replace(",56\n", ",30\n").replace(",48\n", ",12\n")
        )
        rule.onNodeWithText("Sync Stock Levels").performClick()
        rule.waitForText("Success: Imported 3 items.")
        rule.waitUntil(10_000) { rule.model.stockLevels == mapOf("carling" to 200.0, "smirnoff" to 30.0, "coke" to 12.0) }

        val file = File(appContext.cacheDir, "stock.xlsx")
        XSSFWorkbook().use { book ->
            val sheet = book.createSheet()
            // A sheet with a header and one vodka row at 44 is written to the cache, ready to be
            // returned as the picked file.
            listOf("Product" to "Stock", "Smirnoff" to "44").forEachIndexed { i, (name, count) ->
                sheet.createRow(i).apply { createCell(0).setCellValue(name); createCell(1).setCellValue(count) }
            }
            file.outputStream().use { book.write(it) }
        }
        rule.onNodeWithText("Import Stock (Excel)").performClick()
        // The button's intent is captured and answered with RESULT_OK and the sheet's file URI, as
        // a document picker would answer.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        rule.waitForText("Success: Imported 1 items.")
        rule.waitUntil(10_000) { rule.model.stockLevels["smirnoff"] == 44.0 }

        rule.onNodeWithText("Export").performClick()
        val sheet = File(appContext.getExternalFilesDir(null), "BarSync-Reports").listFiles()!!.single()
            .inputStream().use { WorkbookFactory.create(it) }.getSheetAt(0)
        // The header is skipped, and column 2 (name) is paired with column 5 (stock). Both draught
        // lines show 200 because they share one bucket.
        val rows = sheet.drop(1).associate { it.getCell(2).stringCellValue to it.getCell(5).numericCellValue }
        assertEquals(mapOf("Carling Pint" to 200.0, "Carling Half" to 200.0, "Smirnoff" to 44.0, "Coke" to 12.0), rows)
    }
}

/** The rules stock rests on: stock keys, matching a stock file's rows to them, and deliveries. */
@RunWith(RobolectricTestRunner::class)
class StockRulesTest {
    @Test
    fun stockKeysFoldMeasuresAndPackagingIntoOneBucket() {
        val keys = listOf(
            "Carling Pint", "Carling Half", "Carling Half Pint", "CARLING PINTS", "Reef Lite Bottle", "Reef lite cans",
            "Smirnoff Double", "Smirnoff (dbl)", "Wine", "House Wines"
        ).map { StockRepository.getStockKey(it) }
        val expected = listOf("carling", "carling", "carling", "carling", "reeflite", "reeflite", "smirnoff", "smirnoff", "wine", "house")
        assertEquals(expected, keys)
    }

    @Test
    fun stockFileRowsMatchByKeyInCsvAndExcelAndDeliveriesAddToTheBucket() = runBlocking {
        val repo = StockRepository(appContext)
        repo.saveStockLocally(mapOf("carling" to 10.0, "coke" to 5.0))
        // The header and the first rows use semicolons, while the last row uses commas with a
        // quoted name, and both styles are read. The half's row has no count and is skipped, so
        // two items import.
        val csv = "Category;Sub;Product;Measure;Price;Off;Plus;Stock\n" +
            "Draught;Lager;Carling Pint;Pint;5.50;5.00;;120\nDraught;Lager;Carling Half;Half;2.90;2.60;;\nSpirits,\"Smirnoff\",28\n"
        assertEquals("Success: Imported 2 items.", repo.importStockFromData(csv.toByteArray(), "csv", emptyList()))
        val xlsx = java.io.ByteArrayOutputStream().also { out ->
            XSSFWorkbook().use { book ->
                val sheet = book.createSheet()
                listOf("Product" to "Stock", "Coke" to "24", "Reef Lite Bottle" to "").forEachIndexed { i, (name, count) ->
                    sheet.createRow(i).apply { createCell(0).setCellValue(name); createCell(1).setCellValue(count) }
                }
                book.write(out)
            }
        }.toByteArray()
        // The soft drink's 24 replaces its 5 rather than adding to it, and the row with an empty
        // count is not counted.
        assertEquals("Success: Imported 1 items.", repo.importStockFromData(xlsx, "xlsx", emptyList()))
        // A header with no rows matches nothing and returns the error text.
        assertEquals("Error: No items matched in the file.", repo.importStockFromData("Product,Stock\n".toByteArray(), "csv", emptyList()))
        // updateStock adds to the bucket. The half pint folds to the lager key, so 120 + 22 = 142.
        repo.updateStock("Carling Half Pint", 22.0)
        assertEquals(mapOf("carling" to 142.0, "coke" to 24.0, "smirnoff" to 28.0), repo.getStockLevels())
    }

    @Test
    fun sheetRowsWithTheProductInColumnCKeepTheirCountInColumnH() = runBlocking {
        prefs.edit().putString("upload_url", "http://127.0.0.1:1/pos/upload.php").commit()
        // Menu rows with no count cell: the cells after the name are no count
        val rows = listOf(listOf("Spirits", "1", "Smirnoff", "25ml", "3.20"), listOf("Spirits", "Gin", "Gordons", "25ml", "3.40", "3.10", "2.60"))
        val xlsx = java.io.ByteArrayOutputStream().also { out ->
            XSSFWorkbook().use { book ->
                val sheet = book.createSheet()
                rows.forEachIndexed { r, cells -> sheet.createRow(r).apply { cells.forEachIndexed { c, v -> createCell(c).setCellValue(v) } } }
                book.write(out)
            }
        }.toByteArray()
        val repo = StockRepository(appContext)
        // Neither row has a count in column H, so nothing imports; the 1 in column B of the first
        // row is not taken as a count.
        assertEquals("Error: No items matched in the file.", repo.importStockFromData(xlsx, "xlsx", emptyList()))

        // The same sheet saved as the menu cache is where stock counts get written back.
        ProductRepository(appContext).saveToCache(xlsx, "xlsx")
        repo.saveStockLocally(mapOf("gordons" to 9.0))
        val gordons = File(appContext.cacheDir, "menu_cache.xlsx").inputStream().use { WorkbookFactory.create(it) }.getSheetAt(0).getRow(1)
        // Saving stock writes 9 into column H of the gin row and leaves column B as it was.
        assertEquals("Gin" to 9.0, gordons.getCell(1).stringCellValue to gordons.getCell(7).numericCellValue)
    }
}
