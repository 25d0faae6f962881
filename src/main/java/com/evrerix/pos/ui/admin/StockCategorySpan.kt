/*
 * Adapts a span function that needs the category to the grid's index-based span callback by
 * turning each index into its category first.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.evrerix.pos.data.Category

/**
 * Span lambda generator for the Category Grid.
 */
class StockCategorySpan(
    private val span: (LazyGridItemSpanScope, Int, Category) -> GridItemSpan,
    private val items: List<Category>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Scope and index pass through unchanged; an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
