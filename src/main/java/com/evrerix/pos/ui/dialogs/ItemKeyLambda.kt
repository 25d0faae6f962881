/*
 * Turns a per-item key function into an index lookup over items, calling it on items[index].
 */
package com.evrerix.pos.ui.dialogs

class ItemKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
