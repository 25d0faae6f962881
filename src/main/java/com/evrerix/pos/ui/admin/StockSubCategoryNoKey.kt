package com.evrerix.pos.ui.admin

/**
 * Default content type for the Sub-Category Grid; always null.
 */
object StockSubCategoryNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every sub-category gets the same null content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
