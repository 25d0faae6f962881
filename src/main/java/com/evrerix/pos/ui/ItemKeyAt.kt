package com.evrerix.pos.ui

/**
 * Maps each list index to key applied to the item there.
 */
private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
