/*
 * Draws one square tile of a lazy category grid. It looks up the category at the given index and
 * gets its colour from the category id and position. It asks the view model for that category's
 * total stock. Clicking the tile runs an action that holds the shared selectedCategoryId state.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrerix.pos.data.Category
import com.evrerix.pos.ui.POSViewModel
import com.evrerix.pos.ui.components.GlossyBox
import com.evrerix.pos.ui.getCategoryColor

/**
 * Item lambda generator for the Category Grid.
 */
class StockCategoryItem(
    private val items: List<Category>,
    private val viewModel: POSViewModel,
    private val selectedCategoryId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val category = items[index]
        val colors = getCategoryColor(category.id, index)
        val totalStock = viewModel.getTotalStockForCategory(category.id)
        // Because remember is keyed on the category, the same click action is reused across
        // recompositions until the category changes.
        GlossyBox(
            backgroundColor = colors,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            cornerRadius = 16.dp,
            onClick = remember(category) { SelectCategoryAction(category, selectedCategoryId) }
        ) {
            // The card object is built with the stock total, then invoked with the receiver of
            // GlossyBox's content lambda.
            CategoryCard(category, totalStock)(this)
        }
    }
}
