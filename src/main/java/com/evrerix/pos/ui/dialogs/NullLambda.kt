/*
 * A single shared function object that ignores its argument and always returns null.
 */
package com.evrerix.pos.ui.dialogs

object NullLambda : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
