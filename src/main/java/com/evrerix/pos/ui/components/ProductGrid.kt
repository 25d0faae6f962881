/*
 * Lays out products as an adaptive card grid whose card width and height follow the screen width.
 * Each card gets its price from the view model and its stock quantity from stockLevels, looked up
 * by a key built from the product name. A tap passes the tapped Product back through
 * onProductClick.
 */
package com.evrerix.pos.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.evrerix.pos.data.Product
import com.evrerix.pos.data.StockRepository
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.getCategoryColor

@Composable
fun ProductGrid(
    products: List<Product>,
    stockLevels: Map<String, Double>,
    viewModel: POSViewModel,
    onProductClick: (Product) -> Unit,
    modifier: Modifier
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    
    // Adjust card size based on screen width
    val minCardWidth = when {
        // The thresholds are strict, so a width of exactly 1200dp falls to the 180dp tier and
        // exactly 900dp falls to the 145dp tier.
        screenWidthDp > 1200 -> 240.dp
        screenWidthDp > 900 -> 180.dp
        else -> 145.dp
    }
    
    val cardHeight = when {
        screenWidthDp > 1200 -> 160.dp
        screenWidthDp > 900 -> 125.dp
        else -> 115.dp
    }

    // Adaptive fits as many columns of at least minCardWidth as the width allows. For example,
    // 1000dp minus 24dp of padding leaves 976dp, which gives five 180dp columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minCardWidth),
        modifier = modifier.padding(12.dp),
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        items(products) { prod ->
            val catColor = getCategoryColor(prod.categoryId)
            val price = viewModel.getPriceForProduct(prod)
            val stockKey = StockRepository.getStockKey(prod.name)
            // A key that is missing from the map yields null, and that null is passed to the card
            // unchanged as stockQty.
            val stockQty = stockLevels[stockKey]
            
            GlassProductCard(
                title = prod.name,
                price = price,
                colorTint = catColor,
                stockQty = stockQty,
                onClick = { onProductClick(prod) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight),
                unit = prod.unit
            )
        }
    }
}
