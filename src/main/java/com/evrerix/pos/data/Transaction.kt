/*
 * Records one payment: amount, method, item summary, refund flag and staff.
 */
package com.evrerix.pos.data

data class Transaction(val timestamp: Long, val amount: Double, val method: String, val itemsSummary: String = "", val isRefunded: Boolean = false, val staffName: String? = null)
