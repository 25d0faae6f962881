package com.evrerix.pos.ui.admin

/**
 * Content type lambda generator for the Sub-Category Grid.
 */
class StockSubCategoryContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    /**
     * The content type is decided by the name; the index must be below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
