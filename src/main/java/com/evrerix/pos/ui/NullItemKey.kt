package com.evrerix.pos.ui

/**
 * A key function that ignores its argument and always returns null.
 */
internal object NullItemKey : (Any?) -> Any? { override fun invoke(value: Any?): Any? = null }
