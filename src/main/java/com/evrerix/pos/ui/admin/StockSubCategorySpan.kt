/*
 * Adapts a span function that takes the sub-category name to the grid's index-based span callback
 * by looking up each index in items.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span lambda generator for the Sub-Category Grid.
 */
class StockSubCategorySpan(
    private val span: (LazyGridItemSpanScope, String) -> GridItemSpan,
    private val items: List<String>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index is not passed on; an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
