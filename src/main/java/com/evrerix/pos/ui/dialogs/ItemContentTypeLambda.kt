/*
 * Adapts a per-item content-type function to an index lookup over items; out-of-range indexes
 * throw.
 */
package com.evrerix.pos.ui.dialogs

class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
