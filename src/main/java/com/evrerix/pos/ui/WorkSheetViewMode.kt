/*
 * Three view modes for a work sheet: day, week or month.
 */
package com.evrerix.pos.ui

enum class WorkSheetViewMode {
    DAY, WEEKLY, MONTH
}
