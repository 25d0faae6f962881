/*
 * Maps each list index to contentType applied to the item there.
 */
package com.evrerix.pos.ui

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
