/*
 * Checks where the menu comes from and how it is shown. It covers the download from standIn.url
 * with the cached copy as fallback, a spreadsheet picked by the user, browsing by category, sub
 * category and search, rearranging categories, and reading CSV, XLSX and DOCX menus into the same
 * result. The standIn block appends two Guinness rows to venue-menu.csv in standIn.dir, so the
 * screen tests see them alongside the base menu. ProductRepository is also used directly:
 * saveToCache followed by loadFromCacheWithStock yields a Triple of categories, products and stock
 * by key, and fetchProductsFromUrl falls back to that cached Triple.
 */
package com.evrerix.pos

import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evrerix.pos.data.Category
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.ProductRepository
import com.evrerix.pos.data.StockRepository
import com.evrerix.pos.ui.UIState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class MenuTest {
    @get:Rule(order = 0)
    val standIn: StandIn = StandIn(listOf(ADMIN), pinSecurity = false) {
        // The block reads standIn itself. That needs the declared property type and only works
        // because the block runs after the property has been assigned.
        standIn.dir.resolve("venue-menu.csv").toFile()
            .appendText("Draught,Stout,Guinness Pint,Pint,6.00,5.60,,40\nDraught,Stout,Guinness Half Pint,Half Pint,3.10,2.90,,\n")
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A header row plus three data rows, shared by the import and parse tests. Raffle Ticket's
     * price has a thousands separator, and Gordons fills Qty Plus, which reads back as
     * modifierPrice.
     */
    private val rows = listOf(
        listOf("Category", "Sub Category", "Product", "Measure", "Price", "Off Price", "Qty Plus", "Stock"),
        listOf("Draught", "Lager", "Carling Pint", "Pint", "5.60", "5.10", "", "120"),
        listOf("Other", "", "Raffle Ticket", "each", "1,250.00", "", "", ""),
        listOf("Spirits", "Gin", "Gordons", "25ml", "3.40", "3.10", "2.60", "28"),
    )

    /**
     * loadData refetches the menu. Success is awaited before any assertion on the new screen.
     */
    private fun reload() {
        rule.model.loadData()
        rule.waitUntil(10_000) { rule.model.uiState is UIState.Success }
    }

    /**
     * Matches one node carrying both texts, which is how a product card merges its name and price.
     */
    private fun card(name: String, price: String) = rule.onNode(hasText(name) and hasText(price))

    @Test
    fun theMenuComesFromTheServerAndFromTheCachedCopyWhenTheServerIsGone() {
        rule.waitForText("CARLING PINT")
        // Peroni is added to the file at the server path, so its card can only appear after a
        // fresh download.
        standIn.dir.resolve("venue-menu.csv").toFile().writeText(MENU_CSV + "Draught,Lager,Peroni Pint,Pint,6.20,5.90,,30\n")
        reload()
        rule.waitForText("PERONI PINT")

        // Port 1 on the local host is not served, so this reload cannot fetch. Peroni still shows
        // from the cached copy, and Carling keeps its £5.00.
        prefs.edit().putString("menu_base_url", "http://127.0.0.1:1/pos/venue-menu").commit()
        reload()
        rule.waitForText("PERONI PINT")
        card("CARLING PINT", "£5.00").assertExists()

        // A spreadsheet or document that can't be read gives the cached copy and leaves it alone
        val repo = ProductRepository(appContext)
        // The cached Triple is taken before the broken fetches, so the comparisons below prove the
        // cache is returned and left unchanged.
        val cached = repo.loadFromCacheWithStock()
        for (ext in listOf("xlsx", "docx")) {
            standIn.dir.resolve("broken.$ext").toFile().writeText("not a menu")
            assertEquals(cached, runBlocking { repo.fetchProductsFromUrl("${standIn.url}/pos/broken.$ext") })
        }
        assertEquals(cached, repo.loadFromCacheWithStock())
        // The file type comes from the file name, not from a dot in the query
        standIn.dir.resolve("short-menu.csv").toFile().writeText(MENU_CSV)
        // The last dot in the full URL falls inside 1.2. Reading the type from the path's file
        // name keeps this a CSV, which gives exactly the four base products.
        val short = runBlocking { repo.fetchProductsFromUrl("${standIn.url}/pos/short-menu.csv?v=1.2") }
        assertEquals(listOf("Carling Pint", "Carling Half", "Smirnoff", "Coke"), short.second.map { it.name })
    }

    @Test
    fun aMenuSpreadsheetPickedByTheUserReplacesTheMenu() {
        rule.waitForText("GUINNESS PINT")
        val file = File(appContext.filesDir, "new-menu.xlsx")
        XSSFWorkbook().use { book ->
            val sheet = book.createSheet("Menu")
            // Only the header and Carling rows go in. Importing must leave Carling as the whole
            // menu.
            rows.take(2).forEachIndexed { r, cells -> sheet.createRow(r).apply { cells.forEachIndexed { c, v -> createCell(c).setCellValue(v) } } }
            file.outputStream().use { book.write(it) }
        }
        // The picked file is a spreadsheet despite the method name, and it replaces the menu
        // rather than adding to it, so Guinness disappears.
        rule.model.importCsv(Uri.fromFile(file))
        // Cards show the Off Price column, so Carling from this sheet appears at £5.10.
        rule.waitForText("£5.10")
        card("CARLING PINT", "£5.10").assertExists()
        rule.onNodeWithText("GUINNESS PINT").assertDoesNotExist()
    }

    @Test
    fun browsingFiltersByCategorySubCategoryAndSearchAndCategoriesCanBeRearranged() {
        rule.waitForText("GUINNESS PINT")
        // Carling shows £5.00 with stock 120. Guinness shows its Off Price, £5.60, with the 40
        // from its appended row.
        rule.onNode(hasText("CARLING PINT") and hasText("£5.00") and hasText("120")).assertExists()
        rule.onNode(hasText("GUINNESS PINT") and hasText("£5.60") and hasText("40")).assertExists()
        rule.onNodeWithText("ALL").assertDoesNotExist() // Draught shows no ALL tab
        rule.onNodeWithText("STOUT").performClick()
        rule.onNode(hasText("GUINNESS PINT") and hasText("PINT")).assertExists()
        // The measure Half Pint is shown as exactly HALF, since hasText matches whole text here.
        rule.onNode(hasText("GUINNESS HALF PINT") and hasText("HALF")).assertExists()
        rule.onNodeWithText("CARLING PINT").assertDoesNotExist()

        rule.onAllNodesWithText("SPIRITS")[0].performClick()
        // Spirits has an ALL tab and a VODKA sub-category tab, unlike Draught.
        rule.onNode(hasText("SMIRNOFF") and hasText("£3.00") and hasText("56")).assertExists()
        rule.onNodeWithText("ALL").assertExists()
        rule.onNodeWithText("VODKA").assertExists()

        rule.onNodeWithText("Search").performTextInput("carl")
        rule.onNodeWithText("CARLING HALF").assertExists()
        rule.onNodeWithText("SMIRNOFF").assertDoesNotExist()
        // While a search is active the category tabs are hidden, and results come from every
        // category.
        assertEquals(0, rule.onAllNodesWithText("SPIRITS").fetchSemanticsNodes().size)
        rule.onNodeWithText("Search").performTextClearance()

        // The first icon with an empty description opens the settings dialog. The second toggle
        // inside it turns rearrange mode on.
        rule.onAllNodesWithContentDescription("")[0].performClick()
        rule.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[1].performClick()
        rule.onNodeWithText("REARRANGE MODE ACTIVE: Go to the main screen to move categories.").assertExists()
        rule.onAllNodesWithContentDescription("Close")[0].performClick()
        rule.onNodeWithText("Search").performTextInput("o") // shows Spirits and Soft Drinks only
        // Every text contains the empty string, so the negated substring match keeps only
        // clickable children of the scrolling list that carry no text: the move arrows.
        val arrows = rule.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()) and !hasText("", substring = true))
        arrows[2].performClick() // Soft Drinks up
        rule.onNodeWithText("Search").performTextClearance()
        fun top(name: String) = rule.onAllNodesWithText(name)[0].getBoundsInRoot().top
        // Default order is Draught, Spirits, Soft Drinks. With the search showing Spirits then
        // Soft Drinks, moving Soft Drinks up swaps it with Spirits in the full list, giving
        // Draught, Soft Drinks, Spirits.
        assertTrue(top("DRAUGHT") < top("SOFT DRINKS") && top("SOFT DRINKS") < top("SPIRITS"))
    }

    @Test
    fun csvXlsxAndDocxMenusAreReadBackFromTheCacheAlike() {
        val repo = ProductRepository(appContext)
        // Each format goes through the cache the same way: the bytes are saved under the extension
        // and read back.
        fun read(ext: String, bytes: ByteArray) = repo.run { saveToCache(bytes, ext); loadFromCacheWithStock() }
        // show flattens the Triple to category ids, slash-joined product fields and the stock map,
        // so a failing assertion prints readable differences.
        fun show(menu: Triple<List<Category>, List<Product>, Map<String, Double>>) = Triple(
            menu.first.map { it.id },
            menu.second.map { "${it.categoryId}/${it.subCategory}/${it.name}/${it.unit}/${it.price}/${it.memberPrice}/${it.modifierPrice}" },
            menu.third
        )
        // The category Other reads back as Misc, and short rows of three or four fields still
        // yield products.
        val csv = read("csv", """Category,Sub Category,Product,Measure,Price,Off Price,Qty Plus,Stock
            |Draught,,Draught,,,,,
            |Draught,Lager,Carling Pint,Pint,5.60,5.10,,120
            |Other,Raffle,Ticket,1.00
            |Bottles,Budweiser,Bottle,4.00
            |Snacks,Crisps,1.20
            |Spirits,Gin,Gordons,25ml,3.40,3.10,2.60,28
            |Other,,Raffle Ticket,each,"1,250.00",,,
            |""".trimMargin().toByteArray())
        // From the rows above, Snacks,Crisps,1.20 gives Crisps at 1.2 each with no sub category.
        // The quoted "1,250.00" becomes 1250.0. The Draught row with no price yields only the
        // category, and stock keys exist only for rows with a Stock value.
        assertEquals(Triple(
            listOf("Draught", "Misc", "Bottles", "Snacks", "Spirits"),
            listOf("Draught/Lager/Carling Pint/Pint/5.6/5.1/null", "Misc/Raffle/Ticket/each/1.0/null/null", "Bottles/null/Budweiser/Bottle/4.0/null/null",
                "Snacks/null/Crisps/each/1.2/null/null", "Spirits/Gin/Gordons/25ml/3.4/3.1/2.6", "Misc/null/Raffle Ticket/each/1250.0/null/null"),
            mapOf(StockRepository.getStockKey("Carling Pint") to 120.0, StockRepository.getStockKey("Gordons") to 28.0)
        ), show(csv))

        // Both XLSX and DOCX must read the shared rows to this same Triple.
        val expected = Triple(
            listOf("Draught", "Misc", "Spirits"),
            listOf("Draught/Lager/Carling Pint/Pint/5.6/5.1/null", "Misc/null/Raffle Ticket/each/1250.0/null/null", "Spirits/Gin/Gordons/25ml/3.4/3.1/2.6"),
            mapOf(StockRepository.getStockKey("Carling Pint") to 120.0, StockRepository.getStockKey("Gordons") to 28.0)
        )
        val xlsx = java.io.ByteArrayOutputStream().also { out ->
            XSSFWorkbook().use { book ->
                val sheet = book.createSheet("Menu")
                // Prices are stored as numbers shown in a £#,##0.00 format. The reader must use
                // the cell's value, 1250.0, and not the displayed "£1,250.00".
                val pounds = book.createCellStyle().apply { dataFormat = book.createDataFormat().getFormat("\u00a3#,##0.00") }
                (rows + listOf(listOf("", "", "Blank", "each", "1.00"))).forEachIndexed { r, cells ->
                    val row = sheet.createRow(r)
                    cells.forEachIndexed { c, v ->
                        val number = v.replace(",", "").toDoubleOrNull()
                        // Only data rows' Price column gets numeric cells. Empty strings create no
                        // cell, so the extra Blank row has no category and must be dropped.
                        if (r > 0 && c == 4 && number != null) row.createCell(c).apply { setCellValue(number); cellStyle = pounds }
                        else if (v.isNotEmpty()) row.createCell(c).setCellValue(v)
                    }
                }
                book.write(out)
            }
        }.toByteArray()
        assertEquals(expected, show(read("xlsx", xlsx)))

        val docx = java.io.ByteArrayOutputStream().also { out ->
            XWPFDocument().use { doc ->
                val table = doc.createTable(rows.size, 8)
                // Commas are stripped, so "1,250.00" goes into its table cell as 1250.00.
                rows.forEachIndexed { r, cells -> cells.forEachIndexed { c, v -> table.getRow(r).getCell(c).text = v.replace(",", "") } }
                doc.write(out)
            }
        }.toByteArray()
        assertEquals(expected, show(read("docx", docx)))
    }
}
