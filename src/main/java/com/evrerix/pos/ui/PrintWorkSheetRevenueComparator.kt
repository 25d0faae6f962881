/*
 * Orders pairs by the Double inside their second element.
 */
package com.evrerix.pos.ui

internal class PrintWorkSheetRevenueComparator<T> : Comparator<Pair<T, Pair<Double, Int>>> {
    override fun compare(
        first: Pair<T, Pair<Double, Int>>,
        second: Pair<T, Pair<Double, Int>>
    ): Int {
        // The arguments are swapped, so the largest Double comes first, and the Int is ignored.
        return compareValues(second.second.first, first.second.first)
    }
}
