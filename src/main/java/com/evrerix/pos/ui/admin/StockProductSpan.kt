/*
 * Adapts a span function that takes the product to the grid's index-based span callback by looking
 * up each index in items.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.evrerix.pos.data.Product

/**
 * Span lambda generator for the Product Grid.
 */
class StockProductSpan(
    private val span: (LazyGridItemSpanScope, Product) -> GridItemSpan,
    private val items: List<Product>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index is used only for the lookup and is not passed on; an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
