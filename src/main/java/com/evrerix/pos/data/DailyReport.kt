/*
 * Holds a day's cash and card takings; total is their sum.
 */
package com.evrerix.pos.data

data class DailyReport(
    val cash: Double,
    val card: Double
) {
    val total: Double
        get() = cash + card
}
