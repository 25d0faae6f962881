package com.evrerix.pos.ui

import com.evrerix.pos.data.Staff

/**
 * Sorts super admins first, since false compares below true; others tie.
 */
private class SuperAdminFirstAlt : Comparator<Staff> { override fun compare(x: Staff, y: Staff) = compareValues(y.role == UserRole.SUPER_ADMIN, x.role == UserRole.SUPER_ADMIN) }
