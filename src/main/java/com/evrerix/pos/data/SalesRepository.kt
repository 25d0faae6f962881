/*
 * Keeps the till's comma-separated logs in app-private storage and sends them to a configured
 * upload endpoint. Each sale, petty-cash entry, wastage entry and manual drawer opening is
 * appended as one line to both a daily log and a monthly log. Reads parse those lines back into
 * Transaction objects, and a refund rewrites both files in place. A Z-read first totals the daily
 * log, then records a history line, writes an itemised export, uploads it with the admin files,
 * and deletes the daily log last, so the daily figures start again from empty. Free text has
 * commas and pipes replaced before writing because those characters separate columns and item
 * fields.
 */
package com.evrerix.pos.data

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * All file and network work runs on Dispatchers.IO, so callers can use these methods from the main
 * thread; one OkHttpClient serves every request from this instance.
 */
class SalesRepository(private val context: Context) {
    /**
     * The daily log is deleted by clearOldSales at the end of a Z-read.
     */
    private val fileName = "sales_log.txt"
    /**
     * The monthly log gets the same lines as the daily log, but nothing in this class deletes it,
     * so it keeps growing across Z-reads.
     */
    private val monthlyFileName = "monthly_sales_log.txt"
    private val zReportFileName = "z_reports.txt"
    private val timeLogFileName = "staff_time_logs.txt"
    private val client = OkHttpClient()
    private val prefs = context.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE)
    /**
     * The upload URL is read once, when the repository is built, so changing the preference later
     * does not affect an existing instance; downloadRemoteUpdates, by contrast, reads its URL on
     * every call.
     */
    private val uploadUrl = prefs.getString("upload_url", "https://pos.example/pos/upload.php")!!

    /**
     * Appends one "timestamp,name,type" line and then uploads the whole time-log file, not just
     * the new line; the upload is queued, and this method returns without waiting for it.
     */
    suspend fun recordTimeLog(staffName: String, type: String) {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, timeLogFileName)
            val timestamp = System.currentTimeMillis()
            // A comma in the name would shift the columns that getTimeLogs splits on.
            val cleanName = staffName.replace(",", " ").replace("|", " ")
            val logLine = "$timestamp,$cleanName,$type\n"
            file.appendText(logLine)
            uploadFile(file)
        }
    }

    /**
     * Lines with fewer than three fields are dropped, and an unreadable timestamp becomes 0. The
     * list is reversed because lines are appended oldest first, so the newest entry comes first.
     */
    suspend fun getTimeLogs(): List<TimeLog> = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, timeLogFileName)
        if (!file.exists()) return@withContext emptyList()
        
        file.readLines().mapNotNull { line ->
            val parts = line.split(",")
            if (parts.size >= 3) {
                TimeLog(
                    staffName = parts[1],
                    timestamp = parts[0].toLongOrNull() ?: 0L,
                    type = parts[2]
                )
            } else null
        }.reversed()
    }

    /**
     * Writes the sale line to both logs first, then deducts stock for each item.
     */
    suspend fun recordSale(order: Order, method: String) {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, fileName)
            val monthlyFile = File(context.filesDir, monthlyFileName)
            val timestamp = System.currentTimeMillis()

            // Each item becomes "name|qty|price", with "|Double" added when flagged, and items are
            // joined with ";". For example, two pints of a product named Lager with unit Pint and
            // a total of 9.0 give "Lager (Pint)|2|9.00".
            val itemsSummary = order.items.joinToString(separator = ";") { item ->
                // Sanitize names
                val safeName = item.product.name.replace(",", " ").replace("|", " ")
                
                // Size label taken from either the name or the unit
                val sizeLabel = when {
                    // Half is tested before Pint, so a product matching both is labelled Half. The
                    // label becomes part of the name that performZRead groups by, so each size is
                    // counted in its own row.
                    safeName.contains("Half", ignoreCase = true) || item.product.unit.contains("Half", ignoreCase = true) -> " (Half)"
                    safeName.contains("Pint", ignoreCase = true) || item.product.unit.contains("Pint", ignoreCase = true) -> " (Pint)"
                    else -> ""
                }
                
                "${safeName}${sizeLabel}|${item.quantity}|${"%.2f".format(Locale.UK, item.totalPrice)}${if (item.isDouble) "|Double" else ""}"
            }
            
            // Save staff name as the 6th column
            val safeStaffName = (order.staffName ?: "Unknown").replace(",", " ").replace("|", " ")
            
            // Format: timestamp, total, method, summary, refunded, staffName
            val logEntry = "$timestamp,${"%.2f".format(Locale.UK, order.total)},$method,$itemsSummary,0,$safeStaffName\n"

            // Both logs get the identical line, including the timestamp that refundTransaction
            // later matches on.
            file.appendText(logEntry)
            monthlyFile.appendText(logEntry)
            
            // Decrement stock for each sold item
            val stockRepo = StockRepository(context)
            for (item in order.items) {
                // The amount from StockRepository.stockUsed is negated so that updateStock
                // receives a decrease.
                val qtyConsumed = StockRepository.stockUsed(item.product.name, item.product.unit, item.quantity.toDouble(), item.isDouble)
                stockRepo.updateStock(item.product.name, -qtyConsumed)
            }
        }
    }

    /**
     * Stores the amount negated, so 12.5 is written as "-12.50". Petty-cash lines are left out of
     * getDailyTransactions unless includePettyCash is set, and are skipped by the reports.
     */
    suspend fun recordPettyCash(amount: Double, reason: String, staff: String) {
        withContext(Dispatchers.IO) {
            val dailyFile = File(context.filesDir, fileName)
            val monthlyFile = File(context.filesDir, monthlyFileName)
            
            // A blank or whitespace-only reason is recorded as "Unspecified".
            val safeReason = reason.trim().ifBlank { "Unspecified" }.replace(",", " ").replace("|", " ")
            val safeStaff = staff.replace(",", " ").replace("|", " ")
            
            // Format: timestamp,amount,pettycash,reason,0,staff
            val logEntry = "${System.currentTimeMillis()},${"%.2f".format(Locale.UK, -amount)},pettycash,$safeReason,0,$safeStaff\n"
            
            dailyFile.appendText(logEntry)
            monthlyFile.appendText(logEntry)
        }
    }

    /**
     * Logs wastage as a zero-value line with method "wastage" and the product, quantity and reason
     * in the summary column; this method does not change stock.
     */
    suspend fun recordWastage(productName: String, quantity: Double, reason: String, staff: String) {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, fileName)
            val monthlyFile = File(context.filesDir, monthlyFileName)

            val cleanProduct = productName.replace(",", " ").replace("|", " ")
            val cleanReason = reason.trim().ifBlank { "Unspecified" }.replace(",", " ").replace("|", " ")
            val cleanStaff = staff.replace(",", " ").replace("|", " ")
            // A whole quantity is printed without decimals, so 3.0 gives "3", while 2.5 gives
            // "2.50".
            val qtyText = if (quantity % 1.0 == 0.0) quantity.toInt().toString() else "%.2f".format(Locale.UK, quantity)

            // Wastage carries no money value
            val logEntry = "${System.currentTimeMillis()},0.00,wastage,WASTAGE ($cleanReason): $cleanProduct x$qtyText,0,$cleanStaff\n"
            file.appendText(logEntry)
            monthlyFile.appendText(logEntry)
        }
    }

    /**
     * Logs a zero-value "nosale" line, then rebuilds the daily totals and uploads a live snapshot
     * so the drawer opening is reported straight away.
     */
    suspend fun recordManualDrawerOpen(staff: String) {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, fileName)
            val monthlyFile = File(context.filesDir, monthlyFileName)

            val cleanStaff = staff.replace(",", " ").replace("|", " ")

            // For nosale, total is 0.00
            val logEntry = "${System.currentTimeMillis()},0.00,nosale,MANUAL DRAWER OPEN,0,$cleanStaff\n"
            file.appendText(logEntry)
            monthlyFile.appendText(logEntry)

            // Trigger immediate upload
            val report = getDailyReport()
            uploadLiveReport(report)
        }
    }

    /**
     * By default, petty-cash lines are removed; passing true returns every parsed line.
     */
    suspend fun getDailyTransactions(includePettyCash: Boolean = false): List<Transaction> {
        return getTransactionsFromFile(fileName).filter { includePettyCash || it.method != "pettycash" }
    }

    suspend fun getMonthlyTransactions(includePettyCash: Boolean = false): List<Transaction> {
        return getTransactionsFromFile(monthlyFileName).filter { includePettyCash || it.method != "pettycash" }
    }

    /**
     * Lines with fewer than three fields are dropped. Missing later columns default to an empty
     * summary, not refunded, and a null staff name, and unreadable numbers become 0.
     */
    private suspend fun getTransactionsFromFile(name: String): List<Transaction> = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, name)
        if (!file.exists()) return@withContext emptyList()

        file.readLines().mapNotNull { line ->
            val parts = line.split(",")
            if (parts.size >= 3) {
                Transaction(
                    timestamp = parts[0].toLongOrNull() ?: 0L,
                    amount = parts[1].toDoubleOrNull() ?: 0.0,
                    method = parts[2],
                    itemsSummary = if (parts.size > 3) parts[3] else "",
                    isRefunded = if (parts.size > 4) parts[4] == "1" else false,
                    staffName = if (parts.size > 5) parts[5] else null
                )
            } else null
        }
    }

    /**
     * Every line in either log whose first field equals the timestamp gets column 4 set to "1"; a
     * four-column line has the flag appended instead. For example, "…,Cash,Lager|1|4.50,0,Sam"
     * becomes "…,Cash,Lager|1|4.50,1,Sam".
     */
    suspend fun refundTransaction(timestamp: Long) {
        withContext(Dispatchers.IO) {
            // Find in both daily and monthly logs
            listOf(fileName, monthlyFileName).forEach { fName ->
                val file = File(context.filesDir, fName)
                // A missing log is skipped, so a refund after the daily log was cleared only
                // changes the monthly log.
                if (!file.exists()) return@forEach
                
                val updatedLines = file.readLines().map { line ->
                    val parts = line.split(",").toMutableList()
                    if (parts[0].toLongOrNull() == timestamp) {
                        // Mark as refunded at index 4
                        if (parts.size > 4) parts[4] = "1" else parts.add("1")
                        parts.joinToString(",")
                    } else {
                        line
                    }
                }
                // The whole file is rewritten with a final newline, so later appends still start
                // on a new line.
                file.writeText(updatedLines.joinToString("\n") + "\n")
            }
        }
    }

    /**
     * Adds up the unrefunded daily amounts. Only the exact method "Cash" counts as cash, and every
     * other method goes to card, including nosale and wastage at 0.00. For example, Cash 10.00,
     * Card 5.50 and a refunded Cash 3.00 give cash 10.0 and card 5.5.
     */
    suspend fun getDailyReport(): DailyReport = withContext(Dispatchers.IO) {
        var cash = 0.0
        var card = 0.0
        
        getDailyTransactions().forEach { t ->
            if (!t.isRefunded && t.method != "pettycash") {
                if (t.method == "Cash") {
                    cash += t.amount
                } else {
                    card += t.amount
                }
            }
        }
        DailyReport(cash, card)
    }

    /**
     * Reads the transactions and totals before anything is written or deleted. It then appends the
     * history line, writes the export and the Downloads copy, starts the uploads, and clears the
     * daily log last, so syncAdminData's snapshot still sees the day's sales.
     */
    suspend fun performZRead(): ZReport = withContext(Dispatchers.IO) {
        val transactions = getDailyTransactions()
        val report = getDailyReport()
        // The file-name pattern uses only dashes because a slash in a file name would be read as a
        // directory.
        val dateTime = SimpleDateFormat("dd-MM-yyyy-HH-mm", Locale.getDefault()).format(Date())
        val displayDate = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
        
        val zReport = ZReport(
            date = displayDate,
            cash = report.cash,
            card = report.card,
            total = report.total
        )
        
        val reportFileName = "BarSync-Z-Report-$dateTime.csv"
        val reportFile = File(context.filesDir, zReportFileName)
        // History line format: display date, cash, card, total and export file name. The amounts
        // use Double's default text form, and getZReports reads back only the first four fields.
        val reportEntry = "$displayDate,${report.cash},${report.card},${report.total},$reportFileName\n"
        
        reportFile.appendText(reportEntry)
        
        // Save the detailed report to app-specific external storage, falling back to internal storage
        val targetDir = context.getExternalFilesDir(null) ?: context.filesDir
        val publicExportDir = File(targetDir, "BarSync-Reports")

        if (!publicExportDir.exists()) {
            publicExportDir.mkdirs()
        }

        val exportFile = File(publicExportDir, reportFileName)
        val aggregatedItems = mutableMapOf<String, Pair<Int, Double>>()
        
        // Only real sales are itemised; refunded, petty-cash, wastage and no-sale lines are
        // skipped.
        transactions.filter { !it.isRefunded && it.method !in listOf("pettycash", "wastage", "nosale") }.forEach { t ->
            // Split by semicolon to get individual item sales
            t.itemsSummary.split(";").filter { it.isNotBlank() }.forEach { itemSale ->
                try {
                    // Expected format: Product Name|Quantity|TotalPrice
                    val saleParts = itemSale.split("|")
                    // Items are grouped by the name field, size label included, and any trailing
                    // "|Double" is ignored. For example, "Lager (Pint)|2|9.00" plus "Lager
                    // (Pint)|1|4.50" gives (3, 13.5).
                    if (saleParts.size >= 3) {
                        val name = saleParts[0]
                        // An unreadable quantity counts as 1.
                        val qty = saleParts[1].toIntOrNull() ?: 1
                        val price = saleParts[2].toDoubleOrNull() ?: 0.0
                        val current = aggregatedItems.getOrDefault(name, Pair(0, 0.0))
                        aggregatedItems[name] = Pair(current.first + qty, current.second + price)
                    } else {
                        // Fallback for old data (simple name)
                        val name = itemSale.substringBefore(" x")
                        val current = aggregatedItems.getOrDefault(name, Pair(0, 0.0))
                        aggregatedItems[name] = Pair(current.first + 1, current.second + 0.0)
                    }
                } catch (e: Exception) {
                    // Data format error - skip this item
                }
            }
        }
        
        val itemsCsv = StringBuilder()
        itemsCsv.append("ITEM,QUANTITY,TOTAL (£)\n")
        // Rows are ordered by quantity sold, highest first.
        aggregatedItems.toList()
            .sortedByDescending { it.second.first }
            .forEach { (name, data) ->
                itemsCsv.append("\"$name\",${data.first},${"%.2f".format(Locale.UK, data.second)}\n")
            }

        // The continuation rows are joined with the template's indent so that trimIndent strips
        // the same margin from every line.
        val detailedPreview = """
            BARSYNC - DETAILED Z-REPORT
            ---------------------------
            Date/Time: $displayDate
            
            CASH TOTAL: £${"%.2f".format(Locale.UK, report.cash)}
            CARD TOTAL: £${"%.2f".format(Locale.UK, report.card)}
            ---------------------------
            GRAND TOTAL: £${"%.2f".format(Locale.UK, report.total)}
            
            ---------------------------
            SUMMARY BREAKDOWN:
            ${itemsCsv.lines().joinToString("\n            ")}
            ---------------------------
            
            --- End of Detailed Report ---
        """.trimIndent()
        
        // Write with UTF-8 BOM for Excel compatibility
        val bom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
        // Only this copy gets the byte-order prefix; the Downloads copies below are written
        // without it.
        exportFile.writeBytes(bom + detailedPreview.toByteArray(Charsets.UTF_8))

        // Also save to Public Downloads for visibility
        try {
            // Below Android 10 the copy is written straight into public Downloads; from Android 10
            // on, a MediaStore Downloads entry is created. Any failure is only printed, so the
            // upload and clearing still go ahead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val legacyFile = File(publicDownloads, reportFileName)
                legacyFile.writeText(detailedPreview)
            } else {
                // Scoped Storage for SDK 29+
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, reportFileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // If insert returns null, no Downloads copy is written.
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                uri?.let {
                    context.contentResolver.openOutputStream(it)?.use { out ->
                        out.write(detailedPreview.toByteArray(Charsets.UTF_8))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Upload the detailed report file
        uploadFile(exportFile)
        
        // Upload stock levels and reports during Z-Read
        syncAdminData()
        
        // Clear the daily sales log after upload
        clearOldSales()

        // The returned totals were taken before the daily log was deleted.
        return@withContext zReport
    }

    /**
     * Uploads whichever of the stock, Z-report history and monthly files exist, then a live
     * snapshot of today's totals. The file names here are written out literally and must match the
     * ones used elsewhere.
     */
    suspend fun syncAdminData() {
        withContext(Dispatchers.IO) {
            // 1. Sync Stock Levels
            val stockFile = File(context.filesDir, "stock_levels.json")
            
            // 2. Sync Historical Z-Reports
            val zReportFile = File(context.filesDir, "z_reports.txt")
            
            // 3. Sync Monthly Archive
            val monthlyFile = File(context.filesDir, "monthly_sales_log.txt")

            listOf(stockFile, zReportFile, monthlyFile).filter { it.exists() }.forEach { file ->
                uploadFile(file)
            }
            
            // 4. Also upload a Live Report snapshot
            val daily = getDailyReport()
            uploadLiveReport(daily)
        }
    }

    /**
     * Top items count identical whole item strings, not quantities. For example, two sales each of
     * "Lager (Pint)|1|4.50" give that string a count of 2, while "Lager (Pint)|2|9.00" is a
     * separate key. Only the five highest counts are kept.
     */
    suspend fun uploadLiveReport(report: DailyReport, lowStock: List<Product> = emptyList()) {
        withContext(Dispatchers.IO) {
            // 1. Calculate Top Items for the report
            val transactions = getDailyTransactions().filter { !it.isRefunded && it.method != "pettycash" }
            val allItems = transactions.flatMap { it.itemsSummary.split(";") }.filter { it.isNotBlank() }
            val topItemsMap = allItems.groupBy { it }
                .mapValues { it.value.size }
                .toList()
                .sortedByDescending { it.second }
                .take(5)
                .toMap()
            
            val topItemsJson = Gson().toJson(topItemsMap)

            // 2. Serialize Low Stock Data
            val lowStockData = lowStock.map {
                val stockRepo = StockRepository(context)
                val levels = stockRepo.getStockLevels()
                val key = StockRepository.getStockKey(it.name)
                // Each low-stock product is looked up by StockRepository.getStockKey, and a
                // missing level is reported as 0.0.
                mapOf("name" to it.name, "qty" to (levels[key] ?: 0.0))
            }
            val lowStockJson = Gson().toJson(lowStockData)

            // The JSON is assembled by hand with the serialised parts spliced in. It is written to
            // the cache directory, replacing any earlier snapshot, and then queued for upload.
            val json = "{\"cash\": ${report.cash}, \"card\": ${report.card}, \"total\": ${report.total}, \"timestamp\": ${System.currentTimeMillis()}, \"topItems\": $topItemsJson, \"lowStock\": $lowStockJson}"
            val liveFile = File(context.cacheDir, "live_report.json")
            liveFile.writeText(json)
            uploadFile(liveFile)
        }
    }

    suspend fun uploadStockOnly() {
        withContext(Dispatchers.IO) {
            val stockFile = File(context.filesDir, "stock_levels.json")
            // Nothing is uploaded if the stock file does not exist yet.
            if (stockFile.exists()) {
                uploadFile(stockFile)
            }
        }
    }

    /**
     * Sends a no-cache request to the URL stored in the preferences and waits for the reply. It
     * returns the body on a successful status, and null on any other status or any exception.
     */
    suspend fun downloadRemoteUpdates(): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(prefs.getString("remote_updates_url", "https://pos.example/pos/remote_updates.json")!!)
            .header("Cache-Control", "no-cache")
            .build()
            
        return@withContext try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Asks the upload endpoint to clear pending updates and closes the reply unread; any error is
     * ignored.
     */
    suspend fun clearRemoteUpdates() = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(uploadUrl + "?action=clear_updates")
            .get()
            .build()
        try { client.newCall(request).execute().close() } catch (e: Exception) {}
    }

    /**
     * Posts the file as a multipart "file" field under its own name, labelled text/csv whatever
     * its contents. The call is queued and this returns at once; the callback only closes the
     * response or prints the failure.
     */
    private fun uploadFile(file: File) {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("text/csv".toMediaType()))
            .build()

        val request = Request.Builder()
            .url(uploadUrl)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    /**
     * Lines with fewer than four fields are dropped and the export file-name column is ignored;
     * the newest report comes first.
     */
    suspend fun getZReports(): List<ZReport> = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, zReportFileName)
        if (!file.exists()) return@withContext emptyList()

        file.readLines().mapNotNull { line ->
            val parts = line.split(",")
            if (parts.size >= 4) {
                ZReport(
                    date = parts[0],
                    cash = parts[1].toDoubleOrNull() ?: 0.0,
                    card = parts[2].toDoubleOrNull() ?: 0.0,
                    total = parts[3].toDoubleOrNull() ?: 0.0
                )
            } else null
        }.reversed()
    }

    /**
     * Deleting the file is enough, because the next append recreates it.
     */
    suspend fun clearOldSales() {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, fileName)
            if (file.exists()) file.delete()
        }
    }

    /**
     * Posts the daily log under a unique name, "sync-" plus the current milliseconds, and waits
     * for the reply. On a successful status it also runs syncAdminData. The outcome is returned as
     * a message, and exceptions are turned into error text rather than thrown.
     */
    suspend fun syncAllSales(): String {
        return withContext(Dispatchers.IO) {
            val file = File(context.filesDir, fileName)
            if (!file.exists()) return@withContext "No sales log to sync."

            try {
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "sync-${System.currentTimeMillis()}.csv", file.asRequestBody("text/csv".toMediaType()))
                    .build()

                val request = Request.Builder()
                    .url(uploadUrl)
                    .post(requestBody)
                    .build()

                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // After successful cloud sync, refresh all manager data for the panel
                        syncAdminData() 
                        "Success: Sales synced to cloud."
                    } else "Error: Server returned ${response.code}"
                }
            } catch (e: Exception) {
                "Error: ${e.localizedMessage}"
            }
        }
    }
}
