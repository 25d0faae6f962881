package com.evrerix.pos.ui.admin

import com.evrerix.pos.data.Category

/**
 * Content type lambda generator for the Category Grid.
 */
class StockCategoryContentType(
    private val items: List<Category>
) : (Int) -> Any? {
    /**
     * An index outside items still throws here, even though null is returned.
     */
    override fun invoke(index: Int): Any? {
        // The item is only read; the content type is always null.
        items[index]
        return null
    }
}
