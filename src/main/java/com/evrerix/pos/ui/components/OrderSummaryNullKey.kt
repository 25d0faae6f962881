package com.evrerix.pos.ui.components

object OrderSummaryNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every argument, whatever its type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
