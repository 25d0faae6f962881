/*
 * Holds one report's date string with its cash, card and total amounts.
 */
package com.evrerix.pos.data

data class ZReport(val date: String, val cash: Double, val card: Double, val total: Double)
