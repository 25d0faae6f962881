/*
 * Downloads a venue's menu file, parses it into categories, products and stock levels per item,
 * and keeps the raw bytes on disk as an offline fallback. fetchProductsFromUrl fetches the bytes
 * with OkHttp and picks a parser from the URL's extension. Once a parse succeeds, it stores the
 * bytes through saveToCache, and loadFromCacheWithStock later reads them back under the same file
 * name and remembered extension. parseDataWithStock turns CSV lines, the first worksheet of a
 * workbook or the first table of a Word document into one column order: category, subcategory,
 * product name, measure, price, off price, quantity plus, stock. The cache file and the
 * "last_extension" preference are what carry over from one call to the next.
 */
package com.evrerix.pos.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xwpf.usermodel.XWPFDocument

/**
 * The Context is used only for its cache directory and its shared preferences.
 */
class ProductRepository(private val context: Context) {

    companion object {
        const val BASE_URL = "https://menus.example/venue/Sample-Venue"
        val EXTENSIONS = listOf("xlsx", "xls", "csv", "docx")
    }

    /**
     * Connecting, reading and writing are each limited to 3.5 seconds, so a server that stalls
     * ends in the cache fallback instead of a long wait.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(3500, TimeUnit.MILLISECONDS)
        .readTimeout(3500, TimeUnit.MILLISECONDS)
        .writeTimeout(3500, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Holds "last_extension", which tells loadFromCacheWithStock which cached file name to open.
     */
    private val sharedPrefs: SharedPreferences =
        context.getSharedPreferences("pos_cache", Context.MODE_PRIVATE)

    /**
     * Runs on the IO dispatcher and returns categories, products and stock levels keyed by stock
     * key. A file the server does not have (404) gives three empty collections, so callers trying
     * each type in turn reach the one it has. Any other failure, whether network, HTTP status or
     * parse, falls back to the last cached download, so callers never see an exception from here.
     */
    suspend fun fetchProductsFromUrl(url: String): Triple<List<Category>, List<Product>, Map<String, Double>> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).build()
        try {
            // execute blocks the calling thread, which is acceptable here because the call runs on
            // the IO dispatcher.
            val response = client.newCall(request).execute()
            // use closes the response on every path out of this block, including the early 404
            // return and the thrown error.
            response.use {
                if (it.code == 404) return@withContext Triple(emptyList(), emptyList(), emptyMap())
                // This exception is caught below, so an error status other than 404 is served from
                // the cache just like a network failure.
                if (!it.isSuccessful) throw IOException("Unexpected code $it")
                val bytes = it.body?.bytes()
                if (bytes != null) {
                    // The extension is the text after the last dot of the file name, lowercased,
                    // with any query cut off first. For example, "menu.XLSX?v=2" gives "xlsx". If
                    // the name has no dot, it defaults to "csv".
                    val extension = url.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "csv").lowercase()
                    // The bytes are cached only once they parse, so a broken file leaves the
                    // previous cache to fall back on.
                    val menu = parseDataWithStock(bytes, extension)
                    saveToCache(bytes, extension)
                    return@withContext menu
                }
                // A successful response without a body also falls back to the cache.
                loadFromCacheWithStock()
            }
        } catch (e: Exception) {
            loadFromCacheWithStock()
        }
    }

    /**
     * The file is overwritten in place. Files saved earlier under other extensions stay on disk,
     * but the preference always names the most recent one. The file is written before the
     * preference, so the preference never names a file that was not written by this method.
     */
    internal fun saveToCache(bytes: ByteArray, extension: String) {
        File(context.cacheDir, "menu_cache.$extension").writeBytes(bytes)
        sharedPrefs.edit { putString("last_extension", extension) }
    }

    /**
     * With no cached file, or one that does not parse, this returns three empty collections
     * rather than null.
     */
    fun loadFromCacheWithStock(): Triple<List<Category>, List<Product>, Map<String, Double>> {
        // Before anything has been saved, this defaults to "csv". Then "menu_cache.csv" normally
        // does not exist, so the result is three empty collections.
        val extension = sharedPrefs.getString("last_extension", "csv") ?: "csv"
        val cacheFile = File(context.cacheDir, "menu_cache.$extension")
        if (cacheFile.exists()) {
            try {
                return parseDataWithStock(cacheFile.readBytes(), extension)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Triple(emptyList(), emptyList(), emptyMap())
    }

    /**
     * All three parsers key stock through this one call, so the stock map uses the same keys as
     * StockRepository.
     */
    private fun getStockKey(productName: String): String = StockRepository.getStockKey(productName)

    /**
     * Rows that cannot be parsed are skipped; a spreadsheet or document that cannot be read at all
     * throws. Categories keep the order in which they first
     * appear, because mutableMapOf preserves insertion order.
     */
    private fun parseDataWithStock(bytes: ByteArray, extension: String): Triple<List<Category>, List<Product>, Map<String, Double>> {
        val categoriesMap = mutableMapOf<String, Category>()
        val productsList = mutableListOf<Product>()
        // Keyed by stock key, so a later row whose name gives the same key overwrites an earlier
        // row's stock.
        val stockMap = mutableMapOf<String, Double>()

        when (extension) {
            "csv" -> {
                val contentString = try {
                    val attemptUTF8 = String(bytes, java.nio.charset.StandardCharsets.UTF_8)
                    if (attemptUTF8.contains("")) {
                        throw Exception("Invalid UTF-8")
                    } else {
                        attemptUTF8
                    }
                } catch (e: Exception) {
                    String(bytes, java.nio.charset.Charset.forName("Windows-1252"))
                }

                // Every line is parsed on its own. Unlike the spreadsheet and document parsers,
                // any line whose first field starts with "Category" is skipped, not just the first
                // one.
                val lines = contentString.lines()
                for (line in lines) {
                    if (line.isBlank()) continue
                    // Commas inside a quoted field, such as "1,250.00", do not split it.
                    val cols = line.split(Regex(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")).map { it.trim().replace("\"", "") }
                    // A line needs at least three fields (category, name and price), otherwise it
                    // is dropped.
                    if (cols[0].startsWith("Category", ignoreCase = true) || cols.size < 3) continue

                    try {
                        var category = cols[0]
                        // "Other" in any case becomes "Misc" in all three formats, so both
                        // spellings end up in one category.
                        if (category.equals("Other", ignoreCase = true)) category = "Misc" // Fallback

                        var subcat: String? = null
                        var productName = ""
                        var measure = "each"
                        var price = 0.0
                        var startIndex = 0

                        // Five or more fields are read in the full layout. For example,
                        // "Drinks,Beer,Lager,Pint,4.50" gives subcategory Beer, name Lager,
                        // measure Pint and price 4.5. Only this layout can carry the trailing off
                        // price, quantity plus and stock fields.
                        if (cols.size >= 5) {
                            subcat = cols[1].takeIf { it.isNotBlank() }
                            productName = cols[2]
                            measure = cols[3]
                            // The pound sign and thousands separators are removed. A price that
                            // still fails to parse becomes 0.0 instead of dropping the row.
                            price = cols[4].replace("£", "").replace(",", "").toDoubleOrNull() ?: 0.0
                            startIndex = 5
                        } else if (cols.size == 4) {
                            price = cols[3].replace("£", "").replace(",", "").toDoubleOrNull() ?: 0.0
                            if (cols[1].isBlank()) {
                                productName = cols[2]
                                measure = "each"
                            } else {
                                // Column 1 is the product name when column 2 looks like a measure, otherwise a subcategory
                                val m2 = cols[2].lowercase()
                                val measures = listOf("pint", "half", "ml", "bottle", "can", "glass", "each", "measure")
                                if (measures.any { m2.contains(it) }) {
                                    productName = cols[1]
                                    measure = cols[2]
                                } else {
                                    subcat = cols[1]
                                    productName = cols[2]
                                    measure = "each"
                                }
                            }
                            startIndex = 4
                        } else if (cols.size == 3) {
                            productName = cols[1]
                            price = cols[2].replace("£", "").replace(",", "").toDoubleOrNull() ?: 0.0
                            measure = "each"
                            startIndex = 3
                        }

                        // Drops rows with no name, and heading-style rows whose name repeats the
                        // category at zero or negative price, such as "Beer,Beer,0". The same test
                        // is used for spreadsheets and documents.
                        if (productName.isBlank() || (productName.equals(category, ignoreCase = true) && price <= 0)) continue

                        // The fields after the price are, in order, off price, quantity plus and
                        // stock. For example, a full row ending in ",2.50,2,40" gives off price
                        // 2.5, quantity plus 2 and stock 40. A missing or non-numeric field stays
                        // null.
                        val offPriceStr = if (cols.size > startIndex) cols[startIndex].replace("£", "").replace(",", "") else null
                        val offPrice = offPriceStr?.toDoubleOrNull()

                        val qtyPlusStr = if (cols.size > startIndex + 1) cols[startIndex + 1].replace("£", "").replace(",", "") else null
                        val qtyPlus = qtyPlusStr?.toDoubleOrNull()

                        val stockStr = if (cols.size > startIndex + 2) cols[startIndex + 2] else {
                            if (cols.size == startIndex + 1 && cols[startIndex].toDoubleOrNull() != null && (offPrice == null && qtyPlus == null)) {
                                cols[startIndex]
                            } else null
                        }
                        val stock = stockStr?.toDoubleOrNull()

                        // The id is the String hash of the four fields joined with "_". A missing
                        // subcategory joins as "null", as in "Drinks_null_Crisps_each". The same
                        // fields give the same id on every run, and duplicate rows give duplicate
                        // ids.
                        val id = (category + "_" + subcat + "_" + productName + "_" + measure).hashCode().toString()

                        if (!categoriesMap.containsKey(category)) {
                            categoriesMap[category] = Category(category, category)
                        }

                        productsList.add(
                            Product(
                                id = id,
                                name = productName,
                                price = price,
                                categoryName = category,
                                subcategory = subcat,
                                measure = measure,
                                offPrice = offPrice,
                                qtyPlus = qtyPlus
                            )
                        )
                        // A row without a numeric stock value leaves the stock map untouched
                        // rather than storing zero.
                        if (stock != null) stockMap[getStockKey(productName)] = stock
                    } catch (e: Exception) {
                        // Only this row is lost. The loop carries on with the next line.
                        e.printStackTrace()
                    }
                }
            }
            "xlsx", "xls", "xslx" -> {
                try {
                    // WorkbookFactory detects the workbook format from the bytes themselves, so
                    // the same code reads both older and newer Excel files.
                    val workbook = WorkbookFactory.create(ByteArrayInputStream(bytes))
                    val sheet = workbook.getSheetAt(0)
                    val formatter = org.apache.poi.ss.usermodel.DataFormatter()

                    val lastRowNum = sheet.lastRowNum
                    // An empty sheet can report -1 here, which skips the loop.
                    if (lastRowNum >= 0) {
                        for (i in 0..lastRowNum) {
                            // Rows that were never written come back as null and are skipped.
                            val row = sheet.getRow(i) ?: continue
                            val firstCell = row.getCell(0)
                            // Only the first row is checked for a "Category" header. A later row
                            // whose first cell says "Category" is read as data.
                            if (i == 0) {
                                val headerVal = formatter.formatCellValue(firstCell)
                                if (headerVal.contains("Category", ignoreCase = true)) continue
                            }

                            // DataFormatter returns the text as the cell displays it, and an empty
                            // string for a missing cell, so absent cells read as blank instead of
                            // failing.
                            var category = formatter.formatCellValue(firstCell).trim()
                            if (category.isBlank()) continue
                            if (category.equals("Other", ignoreCase = true)) category = "Misc" // Fallback

                            var productName = formatter.formatCellValue(row.getCell(2)).trim()
                            val subcat = formatter.formatCellValue(row.getCell(1)).trim().takeIf { it.isNotBlank() }
                            val measure = formatter.formatCellValue(row.getCell(3)).trim()
                            // The columns are fixed: 0 category, 1 subcategory, 2 name, 3 measure,
                            // 4 price, 5 off price, 6 quantity plus, 7 stock. A price that does
                            // not parse becomes 0.0.
                            val price = formatter.formatCellValue(row.getCell(4)).trim().replace("£", "").replace(",", "").toDoubleOrNull() ?: 0.0

                            if (productName.isBlank() || (productName.equals(category, ignoreCase = true) && price <= 0)) continue

                            val offPrice = formatter.formatCellValue(row.getCell(5)).trim().replace("£", "").replace(",", "").toDoubleOrNull()
                            val qtyPlus = formatter.formatCellValue(row.getCell(6)).trim().replace("£", "").replace(",", "").toDoubleOrNull()
                            // Unlike the price columns, stock has no pound signs or commas removed
                            // before parsing.
                            val stock = formatter.formatCellValue(row.getCell(7)).trim().toDoubleOrNull()

                            val id = (category + "_" + subcat + "_" + productName + "_" + measure).hashCode().toString()

                            if (!categoriesMap.containsKey(category)) {
                                categoriesMap[category] = Category(category, category)
                            }

                            productsList.add(
                                Product(
                                    id = id,
                                    name = productName,
                                    price = price,
                                    categoryName = category,
                                    subcategory = subcat,
                                    measure = measure,
                                    offPrice = offPrice,
                                    qtyPlus = qtyPlus
                                )
                            )
                            if (stock != null) stockMap[getStockKey(productName)] = stock
                        }
                    }
                    workbook.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Rethrown after logging, so an unreadable workbook fails the whole parse. The
                    // download is then not cached, and fetchProductsFromUrl falls back to the
                    // previous cache.
                    throw e
                }
            }
            "docx" -> {
                try {
                    val document = XWPFDocument(ByteArrayInputStream(bytes))
                    // Only the document's first table is read. A document without tables gives
                    // three empty collections.
                    val rows = document.tables.firstOrNull()?.rows
                    if (rows != null) {
                        for ((index, row) in rows.withIndex()) {
                            // The header is recognised only in the first row, when its first cell
                            // contains "Category".
                            if (index == 0 && row.tableCells.getOrNull(0)?.text?.contains("Category", ignoreCase = true) == true) continue

                            var category = row.tableCells.getOrNull(0)?.text?.trim() ?: ""
                            if (category.isBlank()) continue
                            if (category.equals("Other", ignoreCase = true)) category = "Misc"

                            var productName = row.tableCells.getOrNull(2)?.text?.trim() ?: ""
                            val subcat = row.tableCells.getOrNull(1)?.text?.trim()?.takeIf { it.isNotBlank() }
                            val measure = row.tableCells.getOrNull(3)?.text?.trim() ?: ""
                            // The price uses the same column positions as the spreadsheet. A
                            // missing cell reads as blank and becomes 0.0.
                            val price = row.tableCells.getOrNull(4)?.text?.trim()?.replace("£", "")?.toDoubleOrNull() ?: 0.0

                            if (productName.isBlank() || (productName.equals(category, ignoreCase = true) && price <= 0)) continue

                            var offPrice: Double? = null
                            var qtyPlus: Double? = null
                            var stock: Double? = null

                            // Cells past the fifth are read only when the row has them. A shorter
                            // row leaves off price, quantity plus and stock null.
                            if (row.tableCells.size >= 6) {
                                offPrice = row.tableCells[5].text.trim().replace("£", "").toDoubleOrNull()
                            }
                            if (row.tableCells.size >= 7) {
                                qtyPlus = row.tableCells[6].text.trim().replace("£", "").toDoubleOrNull()
                            }
                            if (row.tableCells.size >= 8) {
                                stock = row.tableCells[7].text.trim().toDoubleOrNull()
                            }

                            val id = (category + "_" + subcat + "_" + productName + "_" + measure).hashCode().toString()

                            if (!categoriesMap.containsKey(category)) {
                                categoriesMap[category] = Category(category, category)
                            }

                            productsList.add(
                                Product(
                                    id = id,
                                    name = productName,
                                    price = price,
                                    categoryName = category,
                                    subcategory = subcat,
                                    measure = measure,
                                    offPrice = offPrice,
                                    qtyPlus = qtyPlus
                                )
                            )
                            if (stock != null) stockMap[getStockKey(productName)] = stock
                        }
                    }
                    document.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // As with workbooks, the error reaches the caller so that the download is not
                    // cached.
                    throw e
                }
            }
        }

        // Categories come out in the order they were first seen, products in row order, and stock
        // as the last value stored for each key.
        return Triple(categoriesMap.values.toList(), productsList, stockMap)
    }
}
