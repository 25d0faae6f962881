/*
 * Draws one product card in a lazy product grid. The index picks a product, and its stock is read
 * from stockLevels under a key built from the product name. The card's inner content is handed to
 * ProductStockContent, together with the view model, the add-stock callback and the haptic handle.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Product
import com.evrerix.pos.data.StockRepository
import com.evrerix.pos.ui.POSViewModel

/**
 * Item lambda generator for the Product Grid.
 */
class StockProductItem(
    private val items: List<Product>,
    private val stockLevels: Map<String, Double>,
    private val viewModel: POSViewModel,
    private val onAddStock: (String, Double) -> Unit,
    private val haptic: HapticFeedback
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val product = items[index]
        // A product with no entry in the map shows 0.0 instead of failing. The lookup uses
        // StockRepository.getStockKey rather than the raw name.
        val stock = stockLevels[StockRepository.getStockKey(product.name)] ?: 0.0
        // Translucent white fill at 8% alpha and a 10% alpha border on a 20 dp rounded shape.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.08f)),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f))
        ) {
            // A new content object is built on each recomposition and its invoke runs with that
            // object as receiver.
            with(ProductStockContent(product, stock, viewModel, onAddStock, haptic)) { invoke() }
        }
    }
}
