package com.evrerix.pos.ui.admin

/**
 * Default content type for the Product Grid; always null.
 */
object StockProductNullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every product gets the same null content type.
     */
    override fun invoke(product: Any?): Any? = null
}
