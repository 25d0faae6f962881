/*
 * Syncs the products' stock from the server, then reloads stock levels.
 */
package com.evrerix.pos.ui

internal suspend fun POSViewModel.loadDataAfterStockSync() {
    try {
        stockRepository.syncStockFromServer(products)
        loadStockLevels()
    } catch (e: Exception) {
        // A failure in the sync skips the reload, and any exception is only printed.
        e.printStackTrace()
    }
}
