package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Category

/**
 * Key lambda generator for the Category Grid.
 */
class StockCategoryKey(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    /**
     * The index must be below items.size, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
