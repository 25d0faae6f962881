package com.evrerix.pos.ui.admin

/**
 * Key lambda generator for the Sub-Category Grid.
 */
class StockSubCategoryKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    /**
     * The key comes from the name alone, so duplicate names would give duplicate grid keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
