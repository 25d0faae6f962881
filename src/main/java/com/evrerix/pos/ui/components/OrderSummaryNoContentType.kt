/*
 * Content-type function that returns null for every item, so all items share one type.
 */
package com.evrerix.pos.ui.components

object OrderSummaryNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
