package com.evrerix.pos.ui

import com.evrerix.pos.data.Staff

/**
 * When the wrapped comparator ties, puts admins before other roles; a nonzero result is returned
 * unchanged.
 */
private class ThenByAdminFirstAlt(private val comparator: Comparator<Staff>) : Comparator<Staff> { override fun compare(x: Staff, y: Staff): Int { val result = comparator.compare(x, y); return if (result != 0) result else compareValues(y.role == UserRole.ADMIN, x.role == UserRole.ADMIN) } }
