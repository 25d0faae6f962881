/*
 * A function object that ignores its argument and always returns null.
 */
package com.evrerix.pos.ui.admin

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?) = null
}
