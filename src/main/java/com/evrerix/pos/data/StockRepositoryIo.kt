/*
 * Changes and fetches stock levels for StockRepository. A local change reloads the whole level
 * map, alters one entry under getStockKey and saves the map back. The server sync downloads the
 * stock sheet in each known format and lets importStockFromData parse it.
 */
package com.evrerix.pos.data

import android.content.Context
import okhttp3.Request

// The IO bodies of StockRepository's updateStock, setStock and syncStockFromServer; the repository
// calls them inside withContext(Dispatchers.IO).

internal suspend fun updateStockOnIo(productName: String, repository: StockRepository, quantityChange: Double) {
    val key = StockRepository.getStockKey(productName)
    val levels = repository.getStockLevels().toMutableMap()
    // A product with no entry starts from 0.0, so a change of -2.0 stores -2.0.
    levels[key] = (levels[key] ?: 0.0) + quantityChange
    repository.saveStockLocally(levels)
}

internal suspend fun setStockOnIo(productName: String, repository: StockRepository, quantity: Double) {
    val levels = repository.getStockLevels().toMutableMap()
    // The old level is replaced, not added to.
    levels[StockRepository.getStockKey(productName)] = quantity
    repository.saveStockLocally(levels)
}

/**
 * Tries the stock sheet on the server in each known format and imports the first one that matches
 * products; the server address is the "stock_base_url" setting.
 */
internal suspend fun syncStockFromServerOnIo(products: List<Product>, repository: StockRepository): String {
    val base = repository.context.getSharedPreferences("pos_prefs", Context.MODE_PRIVATE)
        .getString("stock_base_url", StockRepository.BASE_STOCK_URL)
    var lastError = "Error: No stock file on server."
    for (ext in StockRepository.EXTENSIONS) {
        try {
            // The millisecond timestamp makes each URL unique, so an HTTP cache cannot return an
            // older sheet.
            val request = Request.Builder().url("$base.$ext?t=${System.currentTimeMillis()}").build()
            // A failed response or a missing body skips to the next format without changing
            // lastError. use closes the response in either case.
            val bytes = repository.client.newCall(request).execute().use { if (it.isSuccessful) it.body?.bytes() else null } ?: continue
            val result = repository.importStockFromData(bytes, ext, products)
            if (result.startsWith("Success")) return result
            lastError = result
        } catch (e: Exception) {
            lastError = "Error: ${e.localizedMessage}"
        }
    }
    return lastError
}
