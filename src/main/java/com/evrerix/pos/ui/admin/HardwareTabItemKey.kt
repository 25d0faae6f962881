/*
 * Maps a list index to the key computed from that index's item.
 */
package com.evrerix.pos.ui.admin

@Suppress("ktlint:standard:filename")
internal class HardwareTabItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]

        return key(item)
    }
}
