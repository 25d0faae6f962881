package com.evrerix.pos.ui.admin

/**
 * Default content type for the Sub-Category Grid; always null.
 */
object StockSubCategoryNullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every sub-category gets the same null content type.
     */
    override fun invoke(subCategory: Any?): Any? = null
}
