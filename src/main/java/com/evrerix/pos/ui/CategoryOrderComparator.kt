/*
 * Sorts categories by where their id sits in a given list of ids.
 */
package com.evrerix.pos.ui

import com.evrerix.pos.data.Category

internal class CategoryOrderComparator<T : Category>(
    private val order: List<String>
) : Comparator<T> {
    // Categories missing from the order are sorted last.
    override fun compare(first: T, second: T): Int {
        // Example: with order [a, b], id b maps to 1 and an unlisted id to 999, so b comes first
        // and two unlisted ids compare equal.
        val firstIndex = order.indexOf(first.id).let { if (it == -1) 999 else it }
        val secondIndex = order.indexOf(second.id).let { if (it == -1) 999 else it }
        return compareValues(firstIndex, secondIndex)
    }
}
