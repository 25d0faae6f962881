package com.evrerix.pos.ui

import com.evrerix.pos.data.Staff

/**
 * When the wrapped comparator ties, orders by name ascending in natural String order.
 */
private class ThenByNameAlt(private val comparator: Comparator<Staff>) : Comparator<Staff> { override fun compare(x: Staff, y: Staff): Int { val result = comparator.compare(x, y); return if (result != 0) result else compareValues(x.name, y.name) } }
