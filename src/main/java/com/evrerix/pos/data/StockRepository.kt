/*
 * Keeps stock counts as a JSON map from normalized item keys to doubles in app-private storage,
 * and can import counts from spreadsheet, Word-table or CSV bytes. Imports parse rows into
 * raw-name-to-count maps, turn each name into a key with getStockKey, merge the result over the
 * stored map and hand it to saveStockLocally. Each save writes the JSON file, pushes the same map
 * to the Firebase "stock" node, rewrites the stock column of a cached menu workbook and queues an
 * upload of that workbook. The suspend entry points move their work onto Dispatchers.IO, but
 * saveStockLocally does blocking work on whatever thread calls it.
 */
package com.evrerix.pos.data

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.database.database
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xwpf.usermodel.XWPFDocument

/**
 * Building an instance builds the HTTP client and resolves the default Firebase database, so the
 * Firebase app must already be set up.
 */
class StockRepository(internal val context: Context) {
    private val fileName = "stock_levels.json"
    private val gson = Gson()
    /**
     * Every read and write of the stored stock map in this class goes through this file in the
     * app's internal files directory.
     */
    private val stockFile = File(context.filesDir, "stock_levels.json")
    private val cacheDir = context.cacheDir

    // Sync Configuration
    internal val client = OkHttpClient.Builder()
        .connectTimeout(3500, TimeUnit.MILLISECONDS)
        .readTimeout(3500, TimeUnit.MILLISECONDS)
        .writeTimeout(3500, TimeUnit.MILLISECONDS)
        .build()
        
    private val database = Firebase.database
    /**
     * Saves write to this node with updateChildren, which sets only the given keys and leaves
     * other children in place.
     */
    internal val stockRef = database.getReference("stock")

    companion object {
        const val BASE_STOCK_URL = "https://pos-server.example/pos/Club-PoS"
        val EXTENSIONS = listOf("xlsx", "xls", "csv", "docx")

        /**
         * Stock units that [quantity] of an item uses. A double uses twice the quantity and
         * ignores the half factor; a half (in the name or unit) uses half. For example, 3 halves
         * use 1.5, and 3 doubles use 6.0.
         */
        fun stockUsed(name: String, unit: String, quantity: Double, isDouble: Boolean): Double = when {
            isDouble -> quantity * 2.0
            name.contains("Half", ignoreCase = true) || unit.contains("Half", ignoreCase = true) -> quantity * 0.5
            else -> quantity
        }

        /**
         * Canonical key for a stock entry: lowercased, non-alphanumerics stripped.
         * Volume/measure words are removed from the source name first so that
         * "Reef lite bottle" and "Reef lite can" count toward the same stock bucket.
         */
        fun getStockKey(productName: String): String {
            // The order of replacements matters: "half pint" goes before "half" and plurals before
            // singulars, or "pints" would leave a stray "s". Words are removed anywhere in the
            // text, not only as whole words, so "Half Pint Lager" becomes "lager" and "Lager Can"
            // also becomes "lager".
            val cleaned = productName.lowercase()
                .replace("half pint", "")
                .replace("half", "")
                .replace("pints", "")
                .replace("pint", "")
                .replace("glasses", "")
                .replace("glass", "")
                .replace("bottles", "")
                .replace("bottle", "")
                .replace("cans", "")
                .replace("can", "")
                .replace("spirits", "")
                .replace("spirit", "")
                .replace("wines", "")
                .replace("wine", "")
                .replace("draught", "")
                .replace(" (dbl)", "")
                .replace(" double", "")
                .trim()
            val key = cleaned.replace(Regex("[^a-z0-9]"), "")
            // If stripping removes everything, the key falls back to the whole name, so "Half
            // Pint" gives "halfpint" rather than an empty key.
            return key.ifBlank { productName.lowercase().replace(Regex("[^a-z0-9]"), "") }
        }
    }

    /**
     * A missing file, a read failure or JSON that cannot be parsed all give an empty map, as does
     * a file holding the JSON literal null.
     */
    suspend fun getStockLevels(): Map<String, Double> = withContext(Dispatchers.IO) {
        if (!stockFile.exists()) return@withContext emptyMap()
        try {
            val json = stockFile.readText()
            val type = object : TypeToken<Map<String, Double>>() {}.type
            gson.fromJson<Map<String, Double>>(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    
    suspend fun syncStockFromServer(products: List<Product>): String = withContext(Dispatchers.IO) {
        // The actual sync runs in syncStockFromServerOnIo, which gets this repository and whose
        // message is returned as is.
        syncStockFromServerOnIo(products, this@StockRepository)
    }

    // --- Smart Import Logic ---

    suspend fun importStockFromData(data: ByteArray, extension: String, products: List<Product>): String = withContext(Dispatchers.IO) {
        val remoteStock = parseRemoteStock(data, extension, products)
        if (remoteStock.isEmpty()) return@withContext "Error: No items matched in the file."

        // Stored entries the file does not mention keep their counts; entries it does mention are
        // replaced.
        val currentLocal = getStockLevels().toMutableMap()
        // Raw names that share a key overwrite one another, and the later one inserted wins:
        // "Lager Pint" 10 followed by "Lager Half Pint" 4 leaves "lager" at 4.
        remoteStock.forEach { (name, qty) ->
             currentLocal[StockRepository.getStockKey(name)] = qty
        }
        
        saveStockLocally(currentLocal)
        // The count is of distinct raw names parsed, not of distinct keys written.
        return@withContext "Success: Imported ${remoteStock.size} items."
    }

    /**
     * The extension is matched exactly and is case-sensitive; anything other than the listed
     * spreadsheet and docx forms goes down the CSV path.
     */
    internal fun parseRemoteStock(data: ByteArray, extension: String, products: List<Product>): Map<String, Double> {
        // Simple switch for parser
        return when(extension) {
            "xlsx", "xls", "xslx" -> parseStockExcel(data, products)
            "docx" -> parseStockWord(data, products)
            else -> {
                // Try UTF-8 first (standard), checking for replacement characters which indicate mojibake
                val csvContent = try {
                    val utf8 = String(data, StandardCharsets.UTF_8)
                    // A replacement character in the decoded text means the bytes were not valid
                    // UTF-8 (or held that character), so the text is decoded again as
                    // Windows-1252.
                    if (utf8.contains("\uFFFD")) throw Exception() // Force fallback
                    utf8
                } catch (e: Exception) {
                    // Fallback to Windows-1252 (Western European)
                    String(data, Charset.forName("Windows-1252"))
                }
                parseStockCsv(csvContent, products)
            }
        }
    }
    
    private fun parseStockExcel(bytes: ByteArray, products: List<Product>): Map<String, Double> {
        val levels = mutableMapOf<String, Double>()
        try {
            // Only the first sheet is read. Values come through DataFormatter as displayed text,
            // so a count shown as "1,200" does not parse and its row is skipped.
            val workbook = WorkbookFactory.create(java.io.ByteArrayInputStream(bytes))
            val sheet = workbook.getSheetAt(0)
            val formatter = org.apache.poi.ss.usermodel.DataFormatter()
            
            for (row in sheet) {
                 // Col C (2): Product, Col H (7): Count. A row with the product in C and no cell in
                 // H has no count.
                 val nameCellIdx = if (row.lastCellNum >= 5) 2 else 0
                 val stockCellIdx = if (row.lastCellNum >= 5) 7 else 1
                 val name = formatter.formatCellValue(row.getCell(nameCellIdx))
                 val stockStr = formatter.formatCellValue(row.getCell(stockCellIdx))
                 
                 // Header Check
                 val cleanName = name.trim()
                 // A missing name cell formats as an empty string and is dropped here along with
                 // header rows.
                 if (cleanName.isBlank() || cleanName.lowercase().startsWith("product") || cleanName.lowercase().startsWith("category") || cleanName.lowercase().startsWith("description")) {
                     continue
                 }

                 // A row whose count is blank or not a number is skipped, so it cannot zero a
                 // stock that another row (a pint and its half) shares.
                 val stock = stockStr.trim().toDoubleOrNull() ?: continue
                 levels[cleanName] = stock
            }
            workbook.close()
        } catch (e: Exception) {
            // On any failure the rows read before it are still returned.
            e.printStackTrace()
        }
        return levels
    }

    private fun parseStockWord(bytes: ByteArray, products: List<Product>): Map<String, Double> {
        val levels = mutableMapOf<String, Double>()
        try {
            val doc = XWPFDocument(java.io.ByteArrayInputStream(bytes))
            // Only the first table in the document is read; a document without one gives an empty
            // map.
            val table = doc.tables.firstOrNull() ?: return emptyMap()
            for (row in table.rows) {
                val cells = row.tableCells
                if (cells.size < 2) continue

                // Check Product Name in Col C (2) if min 5 cols, else Col A (0)
                val nameIdx = if (cells.size >= 5) 2 else 0
                val name = cells[nameIdx].text.trim()

                if (name.isBlank() || name.lowercase().startsWith("product") || name.lowercase().startsWith("category") || name.lowercase().startsWith("description")) continue

                // Get Stock from Col H (7), the last cell of a row with 5 to 7 cells (as in a CSV), or
                // Col B (1)
                val stockIdx = if (cells.size >= 8) 7 else if (cells.size >= 5) cells.size - 1 else if(cells.size >= 2) 1 else -1
                if (stockIdx != -1) {
                    val stockStr = cells[stockIdx].text
                    val stock = stockStr.trim().toDoubleOrNull() ?: continue
                    levels[name] = stock
                }
            }
            doc.close()
        } catch (e: Exception) {
            // Suppressed
        }
        return levels
    }

    private fun parseStockCsv(csvData: String, products: List<Product>): Map<String, Double> {
        val levels = mutableMapOf<String, Double>()
        for (line in csvData.lines()) {
            if (line.isBlank()) continue
            // Use simple split on ';' or ','
            val delimiter = if (line.contains(";")) ";" else ","
            // Quotes are stripped after splitting, so a comma inside a quoted field still splits
            // it.
            val tokens = line.split(delimiter).map { it.trim().replace("\"", "") }
            
            if (tokens.size < 2) continue

            // Col C (index 2) for 5+ tokens, Col B (index 1) for 3-4 tokens, Col A (index 0) otherwise
            val nameIdx = if (tokens.size >= 5) 2 else if (tokens.size == 3 || tokens.size == 4) 1 else 0
            
            val name = tokens.getOrNull(nameIdx) ?: ""
            if (name.isBlank() || name.lowercase().startsWith("product") || name.lowercase().startsWith("category") || name.lowercase().startsWith("description")) continue
            
            // Lines with 5 to 7 tokens take the count from the last token, like the shorter lines.
            val stockIdx = if (tokens.size >= 5) { if (tokens.size >= 8) 7 else tokens.size - 1 } else tokens.size - 1
            
            // Safe access
            val stockStr = tokens.getOrNull(stockIdx)
            val stock = stockStr?.toDoubleOrNull() ?: continue
            
            levels[name] = stock
        }
        return levels
    }

    // --- Standard Functions ---

    suspend fun updateStock(productName: String, quantityChange: Double): Unit = withContext(Dispatchers.IO) {
        // The change is applied in updateStockOnIo, which gets this repository.
        updateStockOnIo(productName, this@StockRepository, quantityChange)
    }

    suspend fun setStock(productName: String, quantity: Double): Unit = withContext(Dispatchers.IO) {
        // The value is stored through setStockOnIo, which gets this repository.
        setStockOnIo(productName, this@StockRepository, quantity)
    }

    /**
     * A blank key or an item with no stored entry both read as 0.0. Each call reads and parses the
     * whole file again.
     */
    suspend fun getStockForProduct(productName: String): Double {
        val stockKey = StockRepository.getStockKey(productName)
        if (stockKey.isBlank()) return 0.0
        return getStockLevels()[stockKey] ?: 0.0
    }

    fun saveStockLocally(stock: Map<String, Double>) {
        // Blank keys are dropped before any of the three destinations is written.
        val cleaned = stock.filterKeys { it.isNotBlank() }
        val json = gson.toJson(cleaned)
        // The file is written first and outside any try, so a write failure reaches the caller,
        // while later Firebase or workbook failures are only logged and leave the file saved.
        stockFile.writeText(json)
        try {
            // Sync to Firebase
            stockRef.updateChildren(cleaned)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The workbook is rewritten before the upload so the uploaded copy carries the new
            // counts.
            updateCachedXlsxStock(cleaned)
            uploadCachedXlsx()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is sent unless a cached menu workbook exists.
     */
    private fun uploadCachedXlsx() {
        val xlsxFile = File(cacheDir, "menu_cache.xlsx")
        if (!xlsxFile.exists()) return
        val requestBody = okhttp3.MultipartBody.Builder()
            .setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("file", "Club-PoS.xlsx",
                xlsxFile.asRequestBody("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".toMediaTypeOrNull()))
            .build()
        // The target comes from the "upload_url" preference, with a built-in default when it is
        // unset.
        val request = Request.Builder()
            .url(context.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE).getString("upload_url", "https://pos-server.example/pos/upload.php")!!)
            .post(requestBody)
            .build()
        // enqueue returns at once, so the save finishes before the upload does; the client's 3.5
        // second timeouts apply, and a failure is only logged.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed to release its connection; its status and body are not
                // checked.
                response.close()
            }
        })
    }

    /**
     * The same column rule as parseStockExcel picks the name and count cells. Each row is matched
     * by the key of its name, so rows for a pint and its half both get the shared count.
     */
    private fun updateCachedXlsxStock(stock: Map<String, Double>) {
        val xlsxFile = File(cacheDir, "menu_cache.xlsx")
        if (!xlsxFile.exists()) return
        try {
            // The workbook is fully read and the input stream closed before the FileOutputStream
            // below truncates the same file.
            val workbook = FileInputStream(xlsxFile).use { WorkbookFactory.create(it) }
            val sheet = workbook.getSheetAt(0)
            val formatter = org.apache.poi.ss.usermodel.DataFormatter()
            for (row in sheet) {
                val nameCellIdx = if (row.lastCellNum >= 5) 2 else 0
                val stockCellIdx = if (row.lastCellNum >= 5) 7 else 1
                val name = formatter.formatCellValue(row.getCell(nameCellIdx)).trim()
                // Only "product" and "category" rows are skipped here; a "description" row is
                // looked up by key like any other.
                if (name.isBlank() || name.lowercase().startsWith("product") || name.lowercase().startsWith("category")) continue
                val key = StockRepository.getStockKey(name)
                if (stock.containsKey(key)) {
                    val cell = row.getCell(stockCellIdx) ?: row.createCell(stockCellIdx)
                    // Writing a numeric value replaces any text or formula that was in that cell.
                    cell.setCellValue(stock[key] ?: 0.0)
                }
            }
            FileOutputStream(xlsxFile).use { workbook.write(it) }
            workbook.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
