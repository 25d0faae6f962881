/*
 * Hands the string-to-Double stock map to the repository's local save.
 */
package com.evrerix.pos.ui

internal suspend fun POSViewModel.saveRemoteStock(
    remoteStock: Map<String, Double>
) {
    stockRepository.saveStockLocally(remoteStock)
}
