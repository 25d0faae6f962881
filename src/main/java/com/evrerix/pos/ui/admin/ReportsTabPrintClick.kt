/*
 * Click handler for a Z report's print button: it gives a long-press haptic buzz first, then
 * passes the captured report to the print callback.
 */
package com.evrerix.pos.ui.admin

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.evrerix.pos.data.ZReport

internal class ReportsTabPrintClick(
    private val haptic: HapticFeedback,
    private val onPrintZReport: (ZReport) -> Unit,
    private val report: ZReport,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onPrintZReport(report)
    }
}
